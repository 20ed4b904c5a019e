/*
 * Shows the customer list in a RecyclerView, either to pick a customer and return it to the
 * calling activity (Select) or to open the edit screen (Edit). On the first view creation it asks
 * DataManager to refresh customers from the server, then loads the local result container on the
 * main thread; later creations read only the local store. The adapter, the search field, the sort
 * dialog callback and item clicks all read that one container, so search and sort do nothing until
 * the first local load has set it. Search and sort change the container's contents or order, then
 * push mSortMode into the adapter and reload it.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerPickerListAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.RecyclerViewMultipleSectionAdapter;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.container.CustomerRealmFetchResultContainer;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;

import java.util.ArrayList;
import java.util.List;

public class CustomerListViewFragment
        extends SubRootFragment
        implements RecyclerViewMultipleSectionAdapter.OnItemClickListener, CustomerSortSettingDialogFragment.SortSettingDialogClickListener, ActivityBase.ToolBarItemClickListener {
    /**
     * Extra key under which the chosen customer is returned in the result Intent.
     */
    public static final String ARGUS_SELECTED_CUSTOMER = "ARGUS_SELECTED_CUSTOMER";
    public static final String ARGUS_CUSTOMER_PICKER_VIEW_MODE = "ARGUS_CUSTOMER_PICKER_VIEW_MODE";
    public static final String ARGS_FROM_CONDITION_DEALING = "ARGS_FROM_CONDITION_DEALING";
    /**
     * Result code passed to setResult when a customer is chosen.
     */
    public static final int CUSTOMER_LISTVIEW_RESULT_CODE = 1021;

    public enum ListMode {
        Select, Edit
    }

    public enum SortMode {
        Japanese, Birthday, Search;

        /**
         * Maps an ordinal back to its constant; a raw value outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException, so onClickButton only passes values up to Birthday's
         * ordinal.
         */
        public static SortMode findRaw(int raw) {
            return values()[raw];
        }
    }

    private ListMode mViewMode;
    private SortMode mSortMode = SortMode.Japanese;
    private EditText mCustomerSearchEditText;
    private RecyclerView mCustomerListView;

    private CustomerRealmFetchResultContainer customerRealmFetchResultContainer;
    private CustomerPickerListAdapter mCustomerPickerListAdapter;

    /**
     * Entries of the form "salesPersonCode name", rebuilt on each local load and handed to
     * CustomerEditFragment.
     */
    private ArrayList<String> mRegisterIds;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * While false, the next onCreateView fetches from the server before reading locally; it is set
     * true when that fetch completes and reset after pushing the edit screen.
     */
    private boolean mLoadOnce = false;
    private CustomerSortSettingDialogFragment customerSortSettingDialogFragment;
    /**
     * Position codes below the current member's position, passed to the edit screen cast to
     * ArrayList.
     */
    private List<Customer.PositionCode> mPositionCodes;
    private Boolean mFromConditionDealing;

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        mViewMode = (ListMode) getArguments().getSerializable(ARGUS_CUSTOMER_PICKER_VIEW_MODE);

        // The right toolbar item, which creates a new customer, is shown only in Edit mode.
        activity.showToolbarRightItem(mViewMode == ListMode.Edit);

        // The title arrow goes with onToolBarTitleViewClick, which opens the sort dialog.
        activity.showToolbarTitleArrow(true);

        return "顧客一覧";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewMode = (ListMode) getArguments().getSerializable(ARGUS_CUSTOMER_PICKER_VIEW_MODE);
                // Defaults to false when the argument is absent; the flag goes to both the
                // DataManager query and the local fallback query.
                mFromConditionDealing = getArguments().getBoolean(ARGS_FROM_CONDITION_DEALING, false);
    }

    @Override
        public void onResume() {
            super.onResume();
            SubActivity activity = (SubActivity)getActivity();
            // Recomputes the title on every resume so the toolbar items follow this fragment's
            // mode.
            activity.setToolBarTitle(getToolBarTitle(activity));
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customer_list_view, container, false);
        LinearLayout guestLinearLayout = (LinearLayout)v.findViewById(R.id.guest_linear_layout);
        // The row is hidden in Edit mode; in Select mode tapping it returns a fixed record looked
        // up by a constant id.
        guestLinearLayout.setVisibility(mViewMode == ListMode.Edit ? View.GONE : View.VISIBLE);
        guestLinearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Customer member = getDataManager().getLocalDataManager().getCustomerById("00000000-0000-0000-0000-000000000000");
                // Passed through getUnManagedObject, as in onItemClick, before it goes into the
                // result Intent.
                Customer item = getDataManager().getLocalDataManager().getUnManagedObject(member);
                setSelectCustomerResultForSaleEditFragment(item);
            }
        });

        mCustomerListView = (RecyclerView) v.findViewById(R.id.customers_list_view);
        mCustomerListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mCustomerSearchEditText = (EditText) v.findViewById(R.id.search_customer_edit_text);
        mCustomerSearchEditText.setHint(getString(R.string.customer_search_text_hint));
        mCustomerSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing is ignored until the first local load has set the container.
                if(customerRealmFetchResultContainer != null){
                    if(s.toString().length() > 0){
                        String inputKatakanaString  = "";
                        try {
                            // Hiragana input is converted to katakana for matching; if conversion
                            // throws, the raw text is used, and searchBykeyword gets both forms.
                            inputKatakanaString = StringUtils.hiraganaToKatakana(s.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            inputKatakanaString = s.toString();
                        }

                        // The adapter reloads only when searchBykeyword returns true.
                        if (customerRealmFetchResultContainer.searchBykeyword(inputKatakanaString, s.toString())){
                            if (mCustomerPickerListAdapter != null){
                                mCustomerPickerListAdapter.setSortMode(mSortMode);
                                mCustomerPickerListAdapter.reloadData();
                            }
                        }
                    }
                    else {
                        // Clearing the field restores the full list in the current sort order.
                        showAllCustomersList();
                    }
                }
            }
        });

        if (!mLoadOnce) {

            // サーバーから取得してローカルに保存した後、ローカルから読み込む
            fetchAndUpdateCustomers();

        } else {

            // ローカルから取得
            fetchLocalCustomers();

        }

        // Relies on getCurrentMember returning a member whose position code positionOfCode can
        // resolve.
        mPositionCodes = Customer.PositionCode.getLowers(Customer.PositionCode.positionOfCode(getDataManager().getLocalDataManager().getCurrentMember().getPositionCode()));

        return v;
    }

    /**
     * In Search mode the container's order is left as is and only the adapter is reloaded.
     */
    private void showAllCustomersList() {
        switch (mSortMode) {
            case Japanese:
                customerRealmFetchResultContainer.orderByInitailKana();
                break;
            case Birthday:
                customerRealmFetchResultContainer.orderByBirthday();
                break;
            case Search:
                break;
            default:
                break;
        }
        if (mCustomerPickerListAdapter != null){
            mCustomerPickerListAdapter.setSortMode(mSortMode);
            mCustomerPickerListAdapter.reloadData();
        }
    }

    private void fetchAndUpdateCustomers(){

        // The loading dialog stays up until the posted runnable has loaded the local data.
        showLoadingDialog();

        getDataManager().fetchAndUpdateCustomers(new DataManager.OnCompleteListener(this) {
            @Override
            public void onComplete(boolean success, Object element, Throwable error) {
                // The success flag is not checked, so the local load runs even after a failed
                // server fetch.
                mLoadOnce = true;
                // Posted to the main-thread Handler so the adapter and views are touched on the UI
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fetchLocalCustomers();
                        hideLoadingDialog();
                   }
                });
            }
        });

    }

    private void fetchLocalCustomers(){
        getDataManager().getCustomersByInitials(mFromConditionDealing, new DataManager.OnCompleteListener<CustomerRealmFetchResultContainer>(this) {
            @Override
            public void onComplete(boolean success, CustomerRealmFetchResultContainer element,  Throwable error) {
                customerRealmFetchResultContainer = element;
                // When the query fails and gives no container, the same query is run directly on
                // the local data manager.
                if (!success && element == null) {
                    customerRealmFetchResultContainer = getDataManager().getLocalDataManager().getCustomersByInitials(mFromConditionDealing);
                }
                // A new view from onCreateView has a RecyclerView without an adapter, so the
                // adapter is rebuilt then; otherwise the existing one is only reloaded.
                if (mCustomerPickerListAdapter == null || mCustomerListView.getAdapter() == null){
                    mCustomerPickerListAdapter = new CustomerPickerListAdapter(getActivity(), customerRealmFetchResultContainer, mViewMode, mSortMode);
                    mCustomerListView.setAdapter(mCustomerPickerListAdapter);
                    mCustomerPickerListAdapter.setOnItemClickListener(CustomerListViewFragment.this);
                }
                mCustomerPickerListAdapter.reloadData();

                // The list is rebuilt from scratch: the current member first, then each kana-list
                // customer with a sales person code; for code "S01" and name "A B" the entry is
                // "S01 AB".
                if (mRegisterIds == null){
                    mRegisterIds = new ArrayList<String>();
                } else {
                    mRegisterIds.clear();
                }

                Member member = getDataManager().getCurrentmember();
                String name = member.getName().replace(" ", "");
                mRegisterIds.add(member.getSalesPersonCode() + " " + name);
                for (Customer customer : customerRealmFetchResultContainer.getKanaList()) {
                    if (!StringUtils.isEmpty(customer.getSalesPersonCode())) {
                        name = customer.getName().replace(" ", "");
                        mRegisterIds.add(customer.getSalesPersonCode() + " " + name);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(View clickedCellView, int section, int row) {
        // Section and row index into the container's per-section lists, the same indexing the
        // adapter uses.
        Customer customer = (Customer) customerRealmFetchResultContainer.objectsInSection(section).get(row);
        Customer item = getDataManager().getLocalDataManager().getUnManagedObject(customer);
        switch (mViewMode) {
            case Select:
                setSelectCustomerResultForSaleEditFragment(item);
                break;
            case Edit:
                // The false flag marks an existing customer (the right toolbar item passes true
                // for a new one); clearing mLoadOnce makes the returning view refetch from the
                // server.
                pushFragment(CustomerEditFragment.newInstance(item, mRegisterIds,(ArrayList<Customer.PositionCode>)mPositionCodes, false));
                mLoadOnce = false;
                break;
            default:
                break;
        }
    }

    /**
     * Acts only in Select mode; a null customer still finishes the activity, but without setting a
     * result.
     */
    private void setSelectCustomerResultForSaleEditFragment(Customer customerObject) {
        switch (mViewMode){
            case Select:
                if (customerObject != null){
                    Intent intent = new Intent();
                    intent.putExtra(ARGUS_SELECTED_CUSTOMER, customerObject);
                    getActivity().setResult(CUSTOMER_LISTVIEW_RESULT_CODE, intent);
                }
                getActivity().finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onClickButton(int tag) {

        // Sort choices before the first load are dropped.
        if (customerRealmFetchResultContainer == null){
            return;
        }
        String inputKatakanaString  = "";
        String yourInputString = mCustomerSearchEditText.getText().toString();

        if(yourInputString.toString().length() > 0){
            try {
                inputKatakanaString = StringUtils.hiraganaToKatakana(yourInputString.toString());
            } catch (Exception e) {
                e.printStackTrace();
                inputKatakanaString = yourInputString.toString();
            }
        }

        // Dialog indexes 0 and 1 match the Japanese and Birthday ordinals; the third entry and
        // anything higher leave sort mode and list unchanged.
        if(tag <= SortMode.Birthday.ordinal()){
            mSortMode = SortMode.findRaw(tag);
            switch (mSortMode) {
                case Japanese:
                    if (inputKatakanaString == "") {
                        customerRealmFetchResultContainer.orderByInitailKana();
                    } else {
                        // With search text present, the keyword variants get both the katakana and
                        // the raw input.
                        customerRealmFetchResultContainer.orderByInitailKanakeyword(inputKatakanaString, yourInputString.toString());
                    }
                    break;
                case Birthday:
                    if (inputKatakanaString == "") {
                        customerRealmFetchResultContainer.orderByBirthday();
                    } else {
                        customerRealmFetchResultContainer.orderByBirthdaykeyword(inputKatakanaString, yourInputString.toString());
                    }
                    break;
                default:
                    break;
            }
            if (mCustomerPickerListAdapter != null){
                mCustomerPickerListAdapter.setSortMode(mSortMode);
                mCustomerPickerListAdapter.reloadData();
            }
        }
    }

    @Override
    public void onToolBarTitleViewClick() {
        // The dialog reports the chosen index back through onClickButton.
        customerSortSettingDialogFragment = CustomerSortSettingDialogFragment.newInstance(this);
        customerSortSettingDialogFragment.show(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onToolBarLeftItemClick() {

    }

    @Override
    public void onToolBarRightItemClick() {
        // Creates a new customer and opens the edit screen with the new-customer flag set to true.
        Customer customer = getDataManager().getLocalDataManager().newCustomer();
        pushFragment(CustomerEditFragment.newInstance(customer, mRegisterIds, (ArrayList<Customer.PositionCode>) mPositionCodes, true));
    }
}
