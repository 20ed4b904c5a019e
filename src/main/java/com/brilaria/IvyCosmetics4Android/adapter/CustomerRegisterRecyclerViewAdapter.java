/*
 * Builds the customer registration form as a fixed list of rows, one per ItemViewHolderType
 * constant, where each constant's ordinal serves as both adapter position and view type. Every row
 * holder receives the same Customer instance created in the constructor, so values typed into the
 * rows accumulate in that one object. When the last row's button is tapped, onItemClick normalises
 * the name, email and address text and runs validateInput. It then either shows the first error in
 * an alert dialog or passes the customer to the listener.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;
import com.brilaria.IvyCosmetics4Android.fragment.PopupAlertDialogFragment;
import com.brilaria.IvyCosmetics4Android.listitem.ButtonListItem;
import com.brilaria.IvyCosmetics4Android.listitem.RegisterCustomerCommonListItem;
import com.brilaria.IvyCosmetics4Android.listitem.RegisterCustomerDatePickerListItem;
import com.brilaria.IvyCosmetics4Android.listitem.RegisterCustomerDropDownListItem;
import com.brilaria.IvyCosmetics4Android.listitem.RegisterCustomerNameListItem;
import com.brilaria.IvyCosmetics4Android.listitem.RegisterCustomerPostalListItem;
import com.brilaria.IvyCosmetics4Android.model.Customer;

/**
 * 顧客登録用RecyclerViewAdapter
 */
public class CustomerRegisterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewItemClickListener {

    private FragmentBase mSender;
    private FragmentActivity mContext;
    private LayoutInflater mInflater;
    /**
     * The single customer shared by every row holder and by onItemClick. It is created once per
     * adapter and never replaced, so all rows read and write the same fields.
     */
    private Customer mCustomer;
    /**
     * Holds the same object as mSender, assigned in the constructor; the null check in onItemClick
     * is the only guard on it.
     */
    private CustomerRegisterRecyclerViewAdapter.CustomerRegisterRecyclerViewAdapterListener mListener;

    /**
     * Declaration order defines the row order on screen: ordinal 0 (名前) is the first row and 登録 is
     * the last. Inserting or reordering constants therefore moves rows and renumbers view types
     * together.
     */
    public enum ItemViewHolderType {
        名前,
        名前フリガナ,
        性別,
        郵便,
        都道府県,
        市区町村,
        建物部屋,
        電話,
        生年月日,
        メール,
        登録,
         ;
        /**
         * Maps an ordinal back to its constant. A value outside 0 to values().length - 1 throws
         * ArrayIndexOutOfBoundsException, so getItemCount must match the number of constants.
         */
        public static CustomerRegisterRecyclerViewAdapter.ItemViewHolderType findRaw(int raw) {
            return ItemViewHolderType.values()[raw];
        }
        /**
         * Gives a row's display label, which is the constant's own name except for 名前フリガナ and
         * 建物部屋, which get the punctuated labels below.
         */
        public String title() {
            String result = this.toString();
            switch(this) {
                case 名前フリガナ:
                    result = "名前(フリガナ)";
                    break;
                case 建物部屋:
                    result = "番地/建物";
                    break;
            }
            return result;
        }
    }

    public interface CustomerRegisterRecyclerViewAdapterListener {
        void onRegisterCustomerButtonClick(Customer customer);
    }
    /**
     * Implemented by row holders that refresh from the shared customer on each bind;
     * onBindViewHolder leaves holders without it untouched.
     */
    public interface CustomerListItemUpdatingListener {
        /**
         * 具体的な処理は個々のCellで実装
         * @param customer
         * @param itemViewHolderType
         */
        public void configurateItem(Customer customer, CustomerRegisterRecyclerViewAdapter.ItemViewHolderType itemViewHolderType);
    }

    // Constructor
    public <T extends FragmentBase & CustomerRegisterRecyclerViewAdapter.CustomerRegisterRecyclerViewAdapterListener> CustomerRegisterRecyclerViewAdapter(T sender) {
        // The generic bound forces the caller to be both a FragmentBase and a registration
        // listener, so one object supplies the activity, the data manager and the callback.
        this.mListener = sender;
        this.mSender = sender;
        // The fragment must be attached here, because its activity feeds the inflater and the
        // fragment manager used later.
        this.mContext = sender.getActivity();
        this.mInflater = LayoutInflater.from(mContext);
        this.mCustomer = mSender.getDataManager().getLocalDataManager().newCustomer();

        /// 未設定は空文字をセットする
        this.mCustomer.setFaxNumber("");
        this.mCustomer.setNote("");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        CustomerRegisterRecyclerViewAdapter.ItemViewHolderType itemViewHolderType = CustomerRegisterRecyclerViewAdapter.ItemViewHolderType.findRaw(viewType);
        // The switch covers every constant, so a valid view type never yields null. For example,
        // viewType 3 resolves to 郵便 and builds a RegisterCustomerPostalListItem. viewType 10
        // resolves to 登録 and builds a ButtonListItem that reports taps to this adapter's
        // onItemClick.
        switch(CustomerRegisterRecyclerViewAdapter.ItemViewHolderType.findRaw(viewType)) {
            case 名前:
            case 名前フリガナ:
                itemViewHolder = new RegisterCustomerNameListItem(mInflater.inflate(R.layout.list_item_register_customer_name,
                        parent, false),
                        mCustomer,
                        itemViewHolderType,
                        mSender.getDataManager());
                break;
            case 電話:
            case 市区町村:
            case 建物部屋:
            case メール:
                // Four field types share one layout and holder class; the type is passed so that
                // one holder class can serve each of them.
                itemViewHolder = new RegisterCustomerCommonListItem(mInflater.inflate(R.layout.list_item_register_customer_common,
                        parent, false),
                        mCustomer,
                        itemViewHolderType);
                break;
            case 性別:
            case 都道府県:
                itemViewHolder = new RegisterCustomerDropDownListItem(mInflater.inflate(R.layout.list_item_register_customer_drop_down,
                        parent,
                        false),
                        mCustomer,
                        itemViewHolderType);
                break;
            case 郵便:
                itemViewHolder = new RegisterCustomerPostalListItem(mInflater.inflate(R.layout.list_item_register_customer_postal,
                        parent,
                        false),
                        mCustomer);
                break;
            case 生年月日:
                itemViewHolder = new RegisterCustomerDatePickerListItem(mInflater.inflate(R.layout.list_item_register_customer_date_picker,
                        parent,
                        false),
                        mCustomer,
                        mContext.getSupportFragmentManager());
                break;
            case 登録:
                itemViewHolder = new ButtonListItem(mInflater.inflate(R.layout.list_item_decide_button,
                        parent,
                        false),
                        this);
                break;
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Because position and view type are the same ordinal, position alone recovers the row's
        // type.
        CustomerRegisterRecyclerViewAdapter.ItemViewHolderType itemViewHolderType = CustomerRegisterRecyclerViewAdapter.ItemViewHolderType.findRaw(position);
        if (holder instanceof CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener) {
            ((CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener) holder).configurateItem(mCustomer, itemViewHolderType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps position to the same ordinal; a position past the last constant throws inside
        // findRaw.
        return CustomerRegisterRecyclerViewAdapter.ItemViewHolderType.findRaw(position).ordinal();
    }

    @Override
    public int getItemCount() {
        // Always 11 rows, one per constant.
        return CustomerRegisterRecyclerViewAdapter.ItemViewHolderType.values().length;
    }

    @Override
    public void onItemClick(int position) {
        // 顧客登録ボタンタップ処理
        mCustomer.setLastName(StringUtils.removeSpace(mCustomer.getLastNameTmp()));
        mCustomer.setFirstName(StringUtils.removeSpace(mCustomer.getFirstNameTmp()));
        // 名前は姓と名を半角スペース1つで連結
        mCustomer.setName(mCustomer.getLastNameTmp() + " " + mCustomer.getFirstNameTmp());
        mCustomer.setEmail(StringUtils.removeSpace(mCustomer.getEmail()));
        mCustomer.setAddress1(StringUtils.trimSpace(mCustomer.getAddress1()));
        mCustomer.setAddress2(StringUtils.trimSpace(mCustomer.getAddress2()));

        // A non-null, non-empty message blocks registration. The listener is reached only when
        // every check passes.
        String errorMessage = validateInput();
        if(!StringUtils.isEmpty(errorMessage)){
            PopupAlertDialogFragment.newInstance("入力エラー",errorMessage)
                    .show(mContext.getSupportFragmentManager());
        }else{
            if(mListener != null) {
                mListener.onRegisterCustomerButtonClick(mCustomer);
            }
        }
    }

    /**
     * Checks run in a fixed order and return the first failing message, so at most one error is
     * reported per tap; null means every check passed. Postal code, phone and email are checked
     * only when non-empty, so blank values are accepted.
     */
    private String validateInput(){
        // 名前は必須。フリガナは任意だが、入力されていればカタカナであること
        if(StringUtils.isEmpty(mCustomer.getName()) || StringUtils.isEmpty(mCustomer.getLastName()) || StringUtils.isEmpty(mCustomer.getFirstName())){
            return "名前を入力してください";
        }else if(!StringUtils.isSpaceOnly(mCustomer.getNameRuby()).equals("")
                && (!StringUtils.checkKana(mCustomer.getLastNameRuby()) || !StringUtils.checkKana(mCustomer.getFirstNameRuby()))){
            return "カタカナで入力してください";
        }else if(!StringUtils.isEmpty(mCustomer.getPostalCode()) && (!StringUtils.checkZipCode(mCustomer.getPostalCode()) || !StringUtils.checkHalfWidthCharacters(mCustomer.getPostalCode()))){
            return "郵便番号が不正です";
        }else if(!StringUtils.isEmpty(mCustomer.getPhoneNumber()) && !StringUtils.checkTel(mCustomer.getPhoneNumber())){
            return "電話番号が不正です";
        }else if(!StringUtils.isEmpty(mCustomer.getEmail()) && (!StringUtils.checkMail(mCustomer.getEmail()) || !StringUtils.checkHalfWidthCharacters(mCustomer.getEmail()))){
            return "メールアドレスが不正です";
        }
        return null;
    }
}
