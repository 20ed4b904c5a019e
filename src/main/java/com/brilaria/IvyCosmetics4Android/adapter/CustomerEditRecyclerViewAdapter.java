/*
 * Drives the customer edit screen. EditType picks one of three segments, and each segment maps to
 * an ordered array of ItemViewHolderType rows that the adapter turns into positions. For each row,
 * the nested enum supplies the title, whether the row is marked required, the display text read
 * from the Customer, a setter that writes an edited value back, and input validation that returns
 * an error message or null. onBindViewHolder reads the shared mCustomer to fill either the common
 * cell or the address cell. onItemClick forwards taps to the listener, but lets only メモ through
 * once the status is not 0. Switching segments through setEditType reloads the whole list, since
 * both the row count and the view types come from the current EditType.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.listitem.PersonAddressInfoListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonInfoListItem;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.PersonAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CustomerEditRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerViewItemClickListener {
    /**
     * Each segment carries the view id it is tied to; valueOf(int) maps such an id back to its
     * segment.
     */
    public enum EditType {
        Basic(R.id.segment_basic),
        Contact(R.id.segment_contact),
        Management(R.id.segment_management);
        public int typeId;
        EditType(int Id) {
            typeId = Id;
        }
        /**
         * Scans the segments for a matching typeId and falls back to Basic when none matches, so
         * an unknown id still yields a segment.
         */
        public static EditType valueOf(int Id) {
            EditType editType = Basic;
            for (EditType edit : EditType.values()) {
                if (edit.typeId == Id) {
                    editType = edit;
                    break;
                }
            }
            return editType;
        }
        /**
         * Row kinds for all three segments. validateAll walks them in this declaration order, so
         * the first failing row in this order supplies the reported error.
         */
        public enum ItemViewHolderType {
            名前,
            名前フリガナ,
            生年月日,
            性別,

            住所,
            電話,
            携帯,
            FAX,
            メール,

            登録番号,
            仕入先,
            紹介者,
            ポジション,
            登録日時,
            メモ;

            /**
             * Uses the constant's own name as the title, except for 名前フリガナ, which gets a
             * parenthesised label.
             */
            public String title() {
                String titleName = this.toString();
                switch (this) {
                    case 名前フリガナ:
                        titleName = "名前(フリガナ)";
                        break;
                    default:
                        break;
                }
                return titleName;
            }

            /**
             * 名前, 仕入先 and 紹介者 are always required, and 登録番号 only when customer.isGuest() is false;
             * every other row is never required.
             */
            public boolean required(Customer customer) {
                boolean isRequired = false;
                switch (this) {
                    case 名前:
                    case 仕入先:
                    case 紹介者:
                        isRequired = true;
                        break;
                    case 登録番号:
                        isRequired = !customer.isGuest();
                        break;
                    default:
                        break;
                }
                return isRequired;
            }

            /**
             * Writes an edited value into the customer, casting info to the type each row expects:
             * String for most rows, Date for 生年月日 and 登録日時, and PersonAddress for 住所. A value of
             * any other type fails the cast.
             */
            public <T> void setInfo(Customer customer, T info) {
                switch (this) {
                    case 名前:
                        customer.setName((String) info);
                        break;
                    case 名前フリガナ:
                        customer.setNameRuby((String) info);
                        break;
                    case 生年月日:
                        // A null birthday is stored as DateUtils.initDate(); getInfo treats that
                        // value as unset and shows an empty string for it.
                        if (info == null) {
                            customer.setBirthday(DateUtils.initDate());
                        } else {
                            customer.setBirthday((Date) info);
                        }
                        break;
                    case 性別:
                        customer.setSex((String) info);
                        break;

                    case 住所:
                        PersonAddress address = (PersonAddress) info;
                        // The two postal code parts are joined with no separator, so parts "123"
                        // and "4567" give "1234567". Both address lines pass through
                        // StringUtils.trimSpace first.
                        customer.setPostalCode(address.postcalCode_1 + address.postcalCode_2);
                        customer.setPrefecture(address.prefecture);
                        customer.setAddress1(StringUtils.trimSpace(address.address_1));
                        customer.setAddress2(StringUtils.trimSpace(address.address_2));
                        break;
                    case 電話:
                        customer.setPhoneNumber((String) info);
                        break;
                    case 携帯:
                        customer.setMobilePhoneNumber((String) info);
                        break;
                    case FAX:
                        customer.setFaxNumber((String) info);
                        break;
                    case メール:
                        customer.setEmail(StringUtils.removeSpace((String) info));
                        break;

                    case 登録番号:
                        customer.setSalesPersonCode((String) info);
                        break;
                    case 仕入先:
                        customer.setParentSalesPersonCode((String) info);
                        break;
                    case 紹介者:
                        customer.setAdvancedSalesPersonCode((String) info);
                        break;
                    case ポジション:
                        // The shown title is turned into a stored code via
                        // PositionCode.positionOf, which reverses the code-to-title lookup that
                        // getInfo does.
                        customer.setMemberPositionCode(Customer.PositionCode.positionOf((String)info).getCode());
                        break;
                    case 登録日時:
                        customer.setRegisteredAt((Date)info);
                        break;
                    case メモ:
                        customer.setNote((String) info);
                        break;
                    default:
                        break;
                }
            }
            /**
             * Returns a row's display text. It starts from an empty string, so a row with no case
             * here, such as 住所, yields "".
             */
            public String getInfo(Customer customer) {
                String info = "";
                switch (this) {
                    case 名前:
                        info = customer.getName();
                        break;
                    case 名前フリガナ:
                        info = customer.getNameRuby();
                        break;
                    case 生年月日:
                        // The birthday is shown only when it differs from the DateUtils.initDate()
                        // value that setInfo stores for null.
                        if (customer.getBirthday().compareTo(DateUtils.initDate()) != 0) {
                            info = DateUtils.jstTimeString(customer.getBirthday());
                        }
                        break;
                    case 性別:
                        info = customer.getSex();
                        break;

                    case 電話:
                        info = customer.getPhoneNumber();
                        break;
                    case 携帯:
                        info = customer.getMobilePhoneNumber();
                        break;
                    case FAX:
                        info = customer.getFaxNumber();
                        break;
                    case メール:
                        info = customer.getEmail();
                        break;

                    case 登録番号:
                        info = customer.getSalesPersonCode();
                        break;
                    case 仕入先:
                        info = customer.getParentSalesPersonCode();
                        break;
                    case 紹介者:
                        info = customer.getAdvancedSalesPersonCode();
                        break;
                    case ポジション:
                        // Maps the stored code back to its PositionCode and shows that code's raw
                        // title.
                        info = Customer.PositionCode.positionOfCode(customer.getMemberPositionCode()).getRawTitle();
                        break;
                    case 登録日時:
                        info = DateUtils.jstTimeString(customer.getRegisteredAt());
                        break;
                    case メモ:
                        info = customer.getNote();
                        break;
                    default:
                        break;
                }
                return info;
            }
            /**
             * Validates every row, with nothing excluded.
             */
            public static String validateAll(Customer customer) {
                return validateAll(customer, null);
            }
            /**
             * Reads each non-excluded row's value through getInfo and runs validateInput on it,
             * stopping at the first error. Returns that message, or null when every row passes. 住所
             * yields a String on this path, so its PersonAddress postal code check is skipped
             * here.
             */
            public static String validateAll(Customer customer, ItemViewHolderType[] exclude) {
                String errorString = null;
                ItemViewHolderType[] allcases = ItemViewHolderType.values();
                for (ItemViewHolderType type : allcases) {
                    if (exclude != null && Arrays.asList(exclude).contains(type)) continue;
                    // customerオブジェクトからプロパティを参照して取得
                    String object = type.getInfo(customer);
                    errorString = type.validateInput(object);
                    if (errorString != null) {
                        break;
                    }
                }
                return errorString;
            }

            /**
             * Returns an error message for a rejected value, or null for an accepted one; rows
             * with no case here accept anything. Every checked row except 住所 casts the value to
             * String.
             */
            public <T> String validateInput(T Object) {
                String error = null;
                boolean valid = false;
                switch (this) {
                    // Accepted when the text is blank, has no space, or splits on spaces into a
                    // first and second piece that are both non-empty and whose space-free text
                    // passes checkKana. For example, "アイ ウエ" is checked as "アイウエ", and " ウエ" fails
                    // because its first piece is empty. "アイ " splits into one piece and stays
                    // accepted with no kana check.
                    case 名前フリガナ:
                        String kanaName = (String)Object;
                        // スペースのみ、または区切りがない場合は正常とする
                        valid = true;
                        String validateWhiteSpaces = kanaName.replace(" ", "");
                        if(!StringUtils.isEmpty(validateWhiteSpaces)) {
                            // 半角スペース区切りのチェックを行う
                            if(kanaName.contains(" ")) {
                                String[] rubies = kanaName.split(" ");
                                if (rubies.length > 1) {
                                    // 要素に値が入っている場合のみカナチェックを行う
                                    valid = !StringUtils.isEmpty(rubies[0]) && !StringUtils.isEmpty(rubies[1]);
                                    if(valid) {
                                        valid = StringUtils.checkKana(kanaName.replaceAll(" ", ""));
                                    }
                                }
                            }
                        }
                        if(!valid) {
                            error = "入力値が不正です";
                            break;
                        }
                        break;
                    // Requires a space and a split into at least two pieces. "ab cd" passes and
                    // "ab" fails. "ab " also fails, because split drops the trailing empty piece,
                    // while " cd" passes because the leading empty piece is kept.
                    case 名前:
                        String _kanaName = (String)Object;
                        if(!StringUtils.isEmpty(_kanaName)) {
                            valid = _kanaName.contains(" ");
                            if(valid) {
                                String[] rubies = _kanaName.split(" ");
                                valid = rubies.length > 1;
                            }
                        }
                        if (!valid) {
                            error = "入力値が不正です";
                            break;
                        }
                        break;

                    // An empty email is accepted; otherwise it must pass both checkMail and
                    // checkHalfWidthCharacters.
                    case メール:
                        String email = (String)Object;
                        if (!StringUtils.isEmpty(email)) {
                            valid = StringUtils.checkMail(email) && StringUtils.checkHalfWidthCharacters(email);
                        } else {
                            valid = true;
                        }
                        if (!valid) {
                            error = "メールが不正です";
                            break;
                        }
                        break;
                    // Phone, mobile and FAX share one pattern: empty is accepted, otherwise the
                    // number must pass its checker. FAX reuses checkTel.
                    case 電話:
                        String phoneNumber = (String)Object;
                        if (!StringUtils.isEmpty(phoneNumber)) {
                            valid = StringUtils.checkTel(phoneNumber);
                        } else {
                            valid = true;
                        }
                        if (!valid) {
                            error = "電話番号が不正です";
                            break;
                        }
                        break;
                    case 携帯:
                        String mobilePhoneNumber = (String)Object;
                        if (!StringUtils.isEmpty(mobilePhoneNumber)) {
                            valid = StringUtils.checkMobileTel(mobilePhoneNumber);
                        } else {
                            valid = true;
                        }
                        if (!valid) {
                            error = "携帯番号が不正です";
                            break;
                        }
                        break;
                    case FAX:
                        String faxNumber = (String)Object;
                        if (!StringUtils.isEmpty(faxNumber)) {
                            valid = StringUtils.checkTel(faxNumber);
                        } else {
                            valid = true;
                        }
                        if (!valid) {
                            error = "FAX番号が不正です";
                            break;
                        }
                        break;
                    // An empty value passes this check; it is required() that marks this row for
                    // non-guest customers. A non-empty value must satisfy checkManagerId or
                    // checkManagerImId.
                    case 登録番号:
                        String salesPersonCode = (String)Object;
                        if (!StringUtils.isEmpty(salesPersonCode)) {
                            valid = (StringUtils.checkManagerId(salesPersonCode) || StringUtils.checkManagerImId(salesPersonCode));
                        } else {
                            valid = true;
                        }
                        if (!valid) {
                            error = "登録番号は\n1.大文字のアルファベット２つ\n数字４桁\n2.大文字のアルファベット１つ\n数字５桁\nで構成されます";
                            break;
                        }
                        break;

                    // Unlike 登録番号, an empty value is an error here, with its own message. A
                    // non-empty value goes through the same two format checks.
                    case 紹介者:
                        String advancedManagerId = (String)Object;
                        if (StringUtils.isEmpty(advancedManagerId)) {
                            error = "紹介者が入力されていません。";
                            break;
                        }
                        valid = (StringUtils.checkManagerId(advancedManagerId) || StringUtils.checkManagerImId(advancedManagerId));
                        if (!valid) {
                            error = "紹介者コードは\n1.大文字のアルファベット２つ\n数字４桁\n2.大文字のアルファベット１つ\n数字５桁\nで構成されます";
                            break;
                        }
                        break;

                    // Checked only for a PersonAddress with at least one postal part filled. The
                    // joined parts must then pass checkZipCode and checkHalfWidthCharacters, so an
                    // empty postal code is accepted.
                    case 住所:
                        if (Object instanceof PersonAddress) {
                            PersonAddress address = (PersonAddress)Object;
                            if(!address.postcalCode_1.isEmpty() || !address.postcalCode_2.isEmpty()) {
                                String zipCode = address.postcalCode_1 + address.postcalCode_2;
                                valid = StringUtils.checkZipCode(zipCode) && StringUtils.checkHalfWidthCharacters(zipCode);
                                if (!valid) {
                                    error = "郵便番号が不正です";
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return error;
            }
        }
        // EditSegmentの区分けに適した、タイプごとの表示するセルを返す
        public ItemViewHolderType[] getItemViewHolderTypes() {
            // Builds a new array on each call. Its element order is the adapter's position order
            // and its length is the item count; for example, Contact position 0 is 住所.
            ItemViewHolderType[] types = null;
            switch (this) {
                case Basic:
                    types = new ItemViewHolderType[]{
                            ItemViewHolderType.名前,
                            ItemViewHolderType.名前フリガナ,
                            ItemViewHolderType.生年月日,
                            ItemViewHolderType.性別
                    };
                    break;
                case Contact:
                    types = new ItemViewHolderType[]{
                            ItemViewHolderType.住所,
                            ItemViewHolderType.電話,
                            ItemViewHolderType.携帯,
                            ItemViewHolderType.FAX,
                            ItemViewHolderType.メール
                    };
                    break;
                case Management:
                    types = new ItemViewHolderType[]{
                            ItemViewHolderType.登録番号,
                            ItemViewHolderType.仕入先,
                            ItemViewHolderType.紹介者,
                            ItemViewHolderType.ポジション,
                            ItemViewHolderType.登録日時,
                            ItemViewHolderType.メモ,
                    };
                    break;
                default:
                    break;
            }
            return types;
        }
        // Adapterのアイテム番号に適したItemViewType番号を返す
        public int getItemViewType(int itemId) {
            // Only Contact mixes layouts. Its 住所 row at position 0 gets 1, for the address cell,
            // and the other rows get 0; for example, Contact position 2 is 携帯 and gets 0. These
            // values must match COMMON_ITEM_TYPE and ADDRESS_ITEM_TYPE.
            switch (this) {
                case Contact:
                    return getItemViewHolderTypes()[itemId] == ItemViewHolderType.住所 ? 1 : 0;
                case Basic:
                case Management:
                default:
                    return 0;
            }
        }
    }
    // 共通セルのタイプID
    final private static int COMMON_ITEM_TYPE = 0;
    // 住所セルのタイプID
    final private static int ADDRESS_ITEM_TYPE = 1;
    /**
     * Created from the listener's activity in the constructor, and used to inflate both row
     * layouts.
     */
    private LayoutInflater mInflater;
    private FragmentActivity mContext;
    private FragmentBase mSender;
    // 編集対象の顧客オブジェクト
    private Customer mCustomer;
    /**
     * Current segment. It decides the row count, row order and view types, and every bind and
     * click reads it.
     */
    private EditType mEditType;
    // 仕入先の表示に使うID一覧
    private ArrayList<String> mRegisterIds;
    // ポジション未設定時の表示に使う候補一覧
    private ArrayList<Customer.PositionCode> mPositionCodes;
    // コールバック用リスナ
    private CustomerEditRecyclerViewAdapterListener mListener;

    /**
     * Receives the segment and the row kind of a tapped row, once onItemClick lets the tap
     * through.
     */
    public interface CustomerEditRecyclerViewAdapterListener {
        void onItemClick(EditType editType, EditType.ItemViewHolderType itemType);
    }

    /**
     * The listener must be a FragmentBase that also implements the callback interface. The same
     * object is stored as both listener and sender, and its activity supplies the inflater
     * context. The customer is kept as a reference, so each rebind shows its current field values.
     */
    public <T extends FragmentBase & CustomerEditRecyclerViewAdapterListener>
    CustomerEditRecyclerViewAdapter(T listener, Customer customer, EditType editType,
                                    ArrayList<String> registerIds, ArrayList<Customer.PositionCode> positionCodes) {
        super();
        mListener = listener;
        mSender = listener;
        mContext = listener.getActivity();
        mInflater = LayoutInflater.from(mContext);
        mCustomer = customer;
        mEditType = editType;
        mRegisterIds = registerIds;
        mPositionCodes = positionCodes;
    }

    /**
     * A new segment changes both the row count and the view types, so the whole list is reloaded.
     */
    public void setEditType(EditType editType) {
        mEditType = editType;
        this.notifyDataSetChanged();
    }
    /**
     * View type 0 gets the common cell and view type 1 gets the address cell. Each holder is given
     * this adapter as its RecyclerViewItemClickListener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case COMMON_ITEM_TYPE:
                viewHolder = new PersonInfoListItem(mInflater.inflate(R.layout.list_item_customer_register, parent, false), this);
                break;
            case ADDRESS_ITEM_TYPE:
                viewHolder = new PersonAddressInfoListItem(mInflater.inflate(R.layout.list_item_customer_register_address, parent, false), this);
                break;
        }
        return viewHolder;
    }

    /**
     * Fills a new or recycled holder from mCustomer according to the row kind at this position,
     * and stores the position as the view tag.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        EditType.ItemViewHolderType itemViewHolderType = mEditType.getItemViewHolderTypes()[position];
        if(viewType == COMMON_ITEM_TYPE) {
            PersonInfoListItem commonHolder = (PersonInfoListItem)holder;
            commonHolder.itemView.setTag(position);
            View cellRequiredRelativeLayout =
                    commonHolder.itemView.findViewById(R.id.customerRegisterCellRequiredRelativeLayout);
            View imStatusRelativeLayout =
                    commonHolder.itemView.findViewById(R.id.im_status_relative_layout);
            // Both overlays are hidden first, so a recycled view never keeps the visibility of an
            // earlier row. The status check below then shows exactly one of them.
            cellRequiredRelativeLayout.setVisibility(View.INVISIBLE);
            imStatusRelativeLayout.setVisibility(View.INVISIBLE);
            String info;
            switch (itemViewHolderType) {
                case 名前:
                    TextView textViewImStatus = (TextView)imStatusRelativeLayout.findViewById(R.id.textView_im_status);
                    // The badge text and background are set only on the 名前 row. Statuses 1 and 2
                    // get the orange background, 10–12 and 20–22 get "WEB" on sky blue, and any
                    // other status leaves the badge untouched.
                    switch (mCustomer.getStatus()) {
                        case 1:
                        case 2: // 未承認
                            textViewImStatus.setText("未承認");
                            textViewImStatus.setBackgroundResource(R.drawable.background_orange);
                            break;

                        case 10:
                        case 11:
                        case 12: // IMWeb購入前
                            // IMWeb会員
                        case 20:
                        case 21:
                        case 22: // IMWeb有効
                            textViewImStatus.setText("WEB");
                            textViewImStatus.setBackgroundResource(R.drawable.background_sky_blue);
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
            // 下書きの場合の表示を書き込み
            if (mCustomer.getStatus() == 0) {
                // IMWeb会員ではない
                cellRequiredRelativeLayout.setVisibility(View.VISIBLE);
                imStatusRelativeLayout.setVisibility(View.INVISIBLE);
            } else {
                cellRequiredRelativeLayout.setVisibility(View.INVISIBLE);
                imStatusRelativeLayout.setVisibility(View.VISIBLE);
            }
            switch (itemViewHolderType) {
                // Shows the first entry of mRegisterIds that contains the stored code; for
                // example, code "X1" shows as "X1 label" when that entry is listed. With no match
                // the code itself is shown. An empty code matches the first entry, since every
                // string contains "".
                case 仕入先:
                    info = itemViewHolderType.getInfo(mCustomer);
                    for (String id : mRegisterIds) {
                        if (id.contains(info)) {
                            info = id;
                            break;
                        }
                    }
                    break;
                // With no position code set, the row shows Guest when Guest is among the
                // candidates, otherwise the first candidate's title. This affects the display only
                // and leaves the customer unchanged.
                case ポジション:
                    if (mCustomer.getMemberPositionCode().equals("")) {
                        if (mPositionCodes.contains(Customer.PositionCode.Guest)) {
                            info = Customer.PositionCode.Guest.getRawTitle();
                        } else {
                            info = mPositionCodes.get(0).getRawTitle();
                        }
                    } else {
                        info = itemViewHolderType.getInfo(mCustomer);
                    }
                    break;
                default:
                    info = itemViewHolderType.getInfo(mCustomer);
                    break;
            }
            // The title, text and required flag all come from the row kind; the required flag also
            // depends on the customer for 登録番号.
            commonHolder.configurateCell(itemViewHolderType.title(), info, itemViewHolderType.required(mCustomer));
        } else if(viewType == ADDRESS_ITEM_TYPE) {
            PersonAddressInfoListItem addressHolder = (PersonAddressInfoListItem)holder;
            addressHolder.itemView.setTag(position);
            // The last address line joins address2 and a non-empty address3 with a space, so "A"
            // and "B" give "A B". A null or empty address3 leaves just "A".
            String countryName = mCustomer.getAddress2();
            if (mCustomer.getAddress3() != null && !mCustomer.getAddress3().equals("")) {
                countryName = countryName + " " + mCustomer.getAddress3();
            }
            addressHolder.configurateCell(itemViewHolderType.title(),
                    mCustomer.getPrefixPostalCode(),
                    mCustomer.getSubfixPostalCode(),
                    mCustomer.getPrefecture(),
                    mCustomer.getAddress1(),
                    countryName);
        }
    }

    /**
     * Delegates to the current segment, so view types follow setEditType.
     */
    @Override
    public int getItemViewType(int position) {
        return mEditType.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mEditType.getItemViewHolderTypes().length;
    }

    /**
     * Looks up the row kind at the tapped position. Status 0 lets every row through; any other
     * status forwards only メモ and returns early for every other row, so those rows never reach the
     * listener.
     */
    @Override
    public void onItemClick(int position) {
        EditType.ItemViewHolderType type = mEditType.getItemViewHolderTypes()[position];
        switch (mCustomer.getStatus()) {
            case 0: // 下書き表示時
                break;
            default: // IMWeb会員顧客の場合に編集できるセルを制限
                switch (type) {
                    case メモ:
                        break;
                    default:
                        return;
                }
                break;
        }
        if (null != mListener) {
            mListener.onItemClick(mEditType, type);
        }
    }

}
