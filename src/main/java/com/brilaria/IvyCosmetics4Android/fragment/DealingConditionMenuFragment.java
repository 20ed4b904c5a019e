/*
 * Lets the user build a dealing filter of date range, customer and product, starting from values
 * passed in the fragment arguments. onCreate copies the arguments into member fields, and
 * onCreateView shows any set value in navy. Each row click opens SubActivity on a picker screen
 * under one shared request code. onActivityResult tells the pickers apart by result code and
 * updates the matching field and label. The settings button hands all four fields back to the host
 * activity and finishes it, so the fields are the single state that both the display and the
 * result paths read and write.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Product;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DealingConditionMenuFragment extends FragmentBase {
    
    /**
     * Argument keys read in onCreate; the last four are also the extra keys of the result intent
     * built by the settings button, so a caller can read the result with the same constants it
     * used to build the arguments.
     */
    public static final String ARGS_FRAGMENT = "ARGS_FRAGMENT";
    public static final String ARGS_FROM_DATE = "ARGS_FROM_DATE";
    public static final String ARGS_TO_DATE = "ARGS_TO_DATE";
    public static final String ARGS_CUSTOMER_OBJECT = "ARGS_CUSTOMER_OBJECT";
    public static final String ARGS_PRODUCT_OBJECT = "ARGS_PRODUCT_OBJECT";
    /**
     * Result code set on the host activity when the user confirms; it is sent whichever of the
     * four values are set or null.
     */
    public static final int DATE_RANGE_CONDITION_RESULT_CODE = 3001;


    /**
     * Value of the ARGS_FRAGMENT argument that makes onCreateView remove the customer row.
     */
    private String SALE_SUMMARY = "SALE_SUMMARY";

    private RelativeLayout searchDateRangeView;
    private RelativeLayout customerView;
    private RelativeLayout productView;
    private TextView searchDateRangeTextView;
    private TextView customerNameTextView;
    private TextView productNameTextView;
    private Button conditionSettingButton;

    /**
     * Resolved once in onCreateView and applied to every label that shows a chosen value, both at
     * creation and after a picker returns.
     */
    private int textColorCodeNavy;


    /**
     * Caller tag from ARGS_FRAGMENT; onCreateView calls equals on it, so the arguments must supply
     * it.
     */
    private String mFragment;

    /**
     * Current filter values, where null means not chosen. They are set from the arguments,
     * replaced by picker results and returned as they stand by the settings button.
     */
    private Date mFromDate;
    private Date mToDate;
    private Customer mCustomer;
    private Product mProduct;

    public DealingConditionMenuFragment() {
        // Required empty public constructor
    }

    /**
     *
     *
     * @return A new instance of fragment DealingConditionMenuFragment.
     */
    public static DealingConditionMenuFragment newInstance(String param1, String param2) {
        // The two string parameters are not stored and no arguments are set here. Since onCreate
        // reads getArguments() directly, a Bundle with the ARGS_ keys must be attached before the
        // fragment is created.
        DealingConditionMenuFragment fragment = new DealingConditionMenuFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value is read with getSerializable and cast, so the caller must store each one
        // under its key as the matching type. A missing key gives null, which the display code
        // treats as not set.
        mFragment = (String)getArguments().getSerializable(ARGS_FRAGMENT);
        mFromDate = (Date)getArguments().getSerializable(ARGS_FROM_DATE);
        mToDate = (Date) getArguments().getSerializable(ARGS_TO_DATE);
        mCustomer = (Customer) getArguments().getSerializable(ARGS_CUSTOMER_OBJECT);
        mProduct = (Product) getArguments().getSerializable(ARGS_PRODUCT_OBJECT);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealing_condition_menu, container, false);

        searchDateRangeView = (RelativeLayout)view.findViewById(R.id.search_date_range_layout);
        customerView = (RelativeLayout)view.findViewById(R.id.customer_layout);
        productView = (RelativeLayout)view.findViewById(R.id.product_layout);
        searchDateRangeTextView = (TextView)view.findViewById(R.id.search_date_range_text_view);
        customerNameTextView = (TextView)view.findViewById(R.id.customer_name_text_view);
        productNameTextView = (TextView)view.findViewById(R.id.product_name_text_view);
        conditionSettingButton = (Button)view.findViewById(R.id.conditions_setting_button);
        textColorCodeNavy = ContextCompat.getColor(getContext(), R.color.dealing_light_navy);


        // Only the from date is checked, so a to date is expected whenever a from date is present.
        // The label is the from date, a wave dash, a line break and a space, then the to date,
        // both in a year-month-day pattern with Japanese unit characters.
        if (mFromDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String period = sdf.format(mFromDate) + "\u301c" + "\n " + sdf.format(mToDate);
            searchDateRangeTextView.setText(period);
            searchDateRangeTextView.setTextColor(textColorCodeNavy);
        }

        if (mCustomer != null) {
           customerNameTextView.setText(mCustomer.getName());
           customerNameTextView.setTextColor(textColorCodeNavy);
        }

        if (mProduct != null) {
            // Category name on the first line, product name on the second.
            productNameTextView.setText(mProduct.getProductCategoryName() + "\n" + mProduct.getName());
            productNameTextView.setTextColor(textColorCodeNavy);
        }

        // All four views share one listener, which tells them apart by reference.
        searchDateRangeView.setOnClickListener(onClickListener);
        customerView.setOnClickListener(onClickListener);
        productView.setOnClickListener(onClickListener);
        conditionSettingButton.setOnClickListener(onClickListener);

        // In the sale summary context the customer filter is not offered, so its row is taken out
        // of the layout.
        if (mFragment.equals(SALE_SUMMARY)) {
            customerView.setVisibility(View.GONE);
        }




        return view;
    }

    /**
     * The field initializer runs at construction, so the listener exists before onCreateView
     * attaches it. Each picker branch launches SubActivity with a type extra that selects the
     * hosted screen, all under the same request code, so onActivityResult relies on the result
     * code to know which picker answered.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchDateRangeView) {
                Intent toDealingDateRangeConditionFragmentIntent = new Intent(getContext(), SubActivity.class);
                // Only the date picker receives the current values; the customer and product
                // pickers get just the FROM_CONDITION_DEALING flag.
                toDealingDateRangeConditionFragmentIntent.putExtra("type", R.layout.fragment_date_range_condition);
                toDealingDateRangeConditionFragmentIntent.putExtra("FROM_DATE", mFromDate);
                toDealingDateRangeConditionFragmentIntent.putExtra("TO_DATE", mToDate);
                startActivityForResult(toDealingDateRangeConditionFragmentIntent, SubActivity.SUB_MAIN_REQUEST_CODE);
            }else if (v == customerView) {
                Intent toCustomerListViewFragmentIntent = new Intent(getContext(), SubActivity.class);
                toCustomerListViewFragmentIntent.putExtra("type", R.id.drawer_menu_item_customers);
                toCustomerListViewFragmentIntent.putExtra("FROM_CONDITION_DEALING", true);
                startActivityForResult(toCustomerListViewFragmentIntent, SubActivity.SUB_MAIN_REQUEST_CODE);
            }else if (v == productView) {
                Intent toProductListViewFragmentIntent = new Intent(getContext(), SubActivity.class);
                toProductListViewFragmentIntent.putExtra("type", R.layout.fragment_product_category_list_view);
                toProductListViewFragmentIntent.putExtra("FROM_CONDITION_DEALING", true);
                startActivityForResult(toProductListViewFragmentIntent, SubActivity.SUB_MAIN_REQUEST_CODE);
            }else if (v == conditionSettingButton) {
                // Confirming returns the current values, nulls included, to the activity that
                // started the host activity, then finishes the host.
                Intent dealingConditionMenuFragmentResultIntent = new Intent();
                dealingConditionMenuFragmentResultIntent.putExtra(ARGS_FROM_DATE, mFromDate);
                dealingConditionMenuFragmentResultIntent.putExtra(ARGS_TO_DATE, mToDate);
                dealingConditionMenuFragmentResultIntent.putExtra(ARGS_CUSTOMER_OBJECT, mCustomer);
                dealingConditionMenuFragmentResultIntent.putExtra(ARGS_PRODUCT_OBJECT, mProduct);
                getActivity().setResult(DATE_RANGE_CONDITION_RESULT_CODE, dealingConditionMenuFragmentResultIntent);
                getActivity().finish();
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker that returns no intent leaves the previous values and labels unchanged.
        if (requestCode == SubActivity.SUB_MAIN_REQUEST_CODE) {
            if (data == null) return;
            if (resultCode == 2001) {
                // The date picker replies under literal keys equal to ARGS_FROM_DATE and
                // ARGS_TO_DATE, and the label is rebuilt in the same format as in onCreateView.
                mFromDate = (Date)data.getSerializableExtra("ARGS_FROM_DATE");
                mToDate = (Date)data.getSerializableExtra("ARGS_TO_DATE");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String period = sdf.format(mFromDate) + "\u301c" + "\n " + sdf.format(mToDate);
                searchDateRangeTextView.setText(period);
                searchDateRangeTextView.setTextColor(textColorCodeNavy);

            }else if (resultCode == 1021) {
                // The customer picker uses its own extra key, and the name is read from the
                // returned object straight away.
                mCustomer = (Customer) data.getSerializableExtra("ARGUS_SELECTED_CUSTOMER");
                customerNameTextView.setText(mCustomer.getName());
                customerNameTextView.setTextColor(textColorCodeNavy);
            }else if (resultCode == 30041)  {
                // The label is refreshed only when a product object came back.
                mProduct = (Product) data.getSerializableExtra("SELECT_PRODUCT_OBJECT_KEY");
                if (mProduct != null) {
                    productNameTextView.setText(mProduct.getProductCategoryName() + "\n" + mProduct.getName());
                    productNameTextView.setTextColor(textColorCodeNavy);

                }
            }
        }
    }

    /**
     * toolbarに表示するタイトル文字列を取得します
     *
     * @return title 画面を識別するタイトル
     */
    @Override
    public String getToolBarTitle(ActivityBase activity) {
        return "絞り込み条件";
    }


}
