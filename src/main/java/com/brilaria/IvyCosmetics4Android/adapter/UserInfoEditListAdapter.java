/*
 * Builds a fixed list for editing a Member, with one row for each UserInfo constant in declaration
 * order. Row position, view type and ordinal are the same number, so findRaw maps any of them back
 * to a constant. onCreateViewHolder and onBindViewHolder use that constant to pick a text row, an
 * address row or a button row. The enum also reads each field from the Member for display, writes
 * edited values back, validates input and says whether a row shows an arrow. The fragment given to
 * the constructor is passed to every holder as its click listener.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.listitem.ButtonListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonAddressInfoListItem;
import com.brilaria.IvyCosmetics4Android.listitem.PersonInfoListItem;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.PersonAddress;

import java.util.Date;

public class UserInfoEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerViewItemClickListener mListener;
    private Member                        mMember;
    private LayoutInflater                mInflater;
    private FragmentActivity              mContext;

    /**
     * Declaration order is list order, so adding, removing or reordering constants changes row
     * positions and view types.
     */
    public enum UserInfo {
        販売員コード,
        メンバー屋号,
        メンバー氏名,
        ポジション,
        生年月日,
        住所,
        電話,
        メール,
        PayPal認証,
        プライバシーポリシー,;

        /**
         * Indexes values() by ordinal, so any raw value outside 0 to count minus one throws
         * ArrayIndexOutOfBoundsException.
         */
        public static UserInfo findRaw(int raw) {
            return values()[raw];
        }

        /**
         * Display text is the matching Member field. The birthday is converted with jstTimeDate
         * and formatted as yyyy年MM月dd日, or left empty when unset. ポジション shows the raw title looked
         * up from the position code. 住所 and the two button constants give an empty string.
         */
        public String getInfo(Member member) {
            String info;
            switch (this) {
                case 販売員コード:
                    info = member.getSalesPersonCode();
                    break;
                case メール:
                    info = member.getEmail();
                    break;
                case 電話:
                    info = member.getPhoneNumber();
                    break;
                case 住所:
                    info = "";
                    break;
                case 生年月日:
                    if (member.getBirthday() != null) {
                        info = DateUtils.stringWithFormat(DateUtils.jstTimeDate(member.getBirthday()), "yyyy年MM月dd日");
                    } else {
                        info = "";
                    }
                    break;
                case ポジション:
                    info = Customer.PositionCode.positionOfCode(member.getPositionCode()).getRawTitle();
                    break;
                case メンバー氏名:
                    info = member.getName();
                    break;
                case メンバー屋号:
                    info = member.getTradeName();
                    break;
                default:
                    info = "";
                    break;
            }
            return info;
        }

        /**
         * A null value is ignored, and T must be the type each case casts to: String for the text
         * fields and ポジション, Date for 生年月日, PersonAddress for 住所. The two postal-code parts are
         * concatenated, the e-mail passes through StringUtils.removeSpace, and other constants
         * change nothing.
         */
        public <T> void setInfo(Member member, T info) {
            if (info == null) {
                return;
            }

            switch (this) {
                case メンバー氏名:
                    member.setName((String) info);
                    break;
                case メンバー屋号:
                    member.setTradeName((String) info);
                    break;
                case ポジション:
                    member.setPositionCode(Customer.PositionCode.positionOf((String) info).getCode());
                    break;
                case 生年月日:
                    member.setBirthday((Date) info);
                    break;
                case 住所: {
                    PersonAddress pa = (PersonAddress) info;
                    member.setPostalCode(pa.postcalCode_1 + pa.postcalCode_2);
                    member.setPrefecture(pa.prefecture);
                    member.setAddress1(pa.address_1);
                    member.setAddress2(pa.address_2);
                    break;
                }
                case 電話:
                    member.setPhoneNumber((String) info);
                    break;
                case メール:
                    member.setEmail(StringUtils.removeSpace((String) info));
                    break;
            }

        }

        /**
         * Returns an error message, or null when the value is accepted. For 電話, a failing checkTel
         * result replaces the empty-input message. An empty メール is accepted, but a non-empty one
         * must pass both checkMail and checkHalfWidthCharacters. 住所 delegates to
         * PersonAddress.validSelf. Constants without a case always pass.
         */
        public <T> String validateInput(T value) {
            switch (this) {
                case メンバー氏名:
                    if (StringUtils.isEmpty((String) value)) {
                        return "項目を入力してください";
                    }
                    break;
                case 電話: {
                    String number = (String) value;
                    String errorMessage = null;

                    if (StringUtils.isEmpty(number)) {
                        errorMessage = "項目を入力してください";
                    }

                    if (!StringUtils.checkTel(number)) {
                        errorMessage = "電話番号が不正です";
                    }

                    return errorMessage;
                }
                case メール: {
                    String email = (String) value;

                    if (StringUtils.isEmpty(email) == false) {
                        if ((StringUtils.checkMail(email) == false) ||
                            (StringUtils.checkHalfWidthCharacters(email) == false) ) {
                            return "メールアドレスが不正です";
                        }
                    }
                    break;
                }
                case 住所: {
                    PersonAddress address = (PersonAddress) value;
                    return address.validSelf();
                }
            }
            return null;
        }

        /**
         * Only 販売員コード hides the cell arrow.
         */
        public boolean isShowCellArrow() {
            boolean isShow = true;
            switch (this) {
                case 販売員コード:
                    isShow = false;
                    break;
            }
            return isShow;
        }
    }

    /**
     * The generic bound requires a fragment that is also a RecyclerViewItemClickListener; the
     * activity and inflater are taken from it at construction time.
     */
    public <T extends FragmentBase & RecyclerViewItemClickListener> UserInfoEditListAdapter(T fragment, Member member) {
        mListener = fragment;
        mContext = fragment.getActivity();
        mInflater = LayoutInflater.from(mContext);
        mMember = member;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an ordinal from getItemViewType. The seven text constants share one layout,
        // the two button constants share another, and 住所 gets its own address layout.
        RecyclerView.ViewHolder holder = null;
        switch (UserInfo.findRaw(viewType)) {
            case メンバー屋号:
            case メール:
            case 電話:
            case 生年月日:
            case ポジション:
            case メンバー氏名:
            case 販売員コード:
                holder = new PersonInfoListItem(mInflater.inflate(R.layout.list_item_customer_register, parent, false), mListener);
                break;
            case プライバシーポリシー:
            case PayPal認証:
                holder = new ButtonListItem(mInflater.inflate(R.layout.list_item_member_register_decide,parent,false), mListener);
                break;
            case 住所:
                holder = new PersonAddressInfoListItem(mInflater.inflate(R.layout.list_item_customer_register_address, parent, false), mListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position doubles as the constant's ordinal. Each holder's itemView is tagged with
        // that position, and the row label is the constant's name from toString.
        UserInfo item = UserInfo.findRaw(position);
        switch (item) {
            case メンバー屋号:
            case メール:
            case 電話:
            case 生年月日:
            case ポジション:
            case メンバー氏名:
            case 販売員コード: {
                PersonInfoListItem personHolder = (PersonInfoListItem) holder;
                personHolder.itemView.setTag(position);
                personHolder.configurateCell(item.toString(), item.getInfo(mMember), false, item.isShowCellArrow());
                break;
            }
            case 住所: {
                PersonAddressInfoListItem personAddressHolder = (PersonAddressInfoListItem) holder;
                personAddressHolder.itemView.setTag(position);
                // The address row takes the postal code as separate prefix and suffix parts, plus
                // the prefecture and both address lines.
                personAddressHolder.configurateCell(item.toString(), mMember.getPrefixPostalCode(),
                                                    mMember.getSubfixPostalCode(), mMember.getPrefecture(), mMember.getAddress1(), mMember.getAddress2());
                break;
            }
            case プライバシーポリシー:
                ButtonListItem buttonListItem = (ButtonListItem) holder;
                buttonListItem.itemView.setTag(position);
                // The privacy-policy button uses a fixed label padded with full-width spaces,
                // while PayPal認証 uses the constant's name.
                buttonListItem.configurateItem("　プライバシーポリシー　");
                break;
            case PayPal認証:
                ButtonListItem buttonListItem2 = (ButtonListItem) holder;
                buttonListItem2.itemView.setTag(position);
                buttonListItem2.configurateItem(item.toString());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The round trip through findRaw returns the position itself, so each row gets its own
        // view type.
        return UserInfo.findRaw(position).ordinal();
    }

    @Override
    public int getItemCount() {
        // One row per constant, so positions always fall inside findRaw's valid range.
        return UserInfo.values().length;
    }

}
