/*
 * Screen for entering a sale: the user picks a date and a customer, fills a basket of SaleDetail
 * rows, and then goes on to a summary screen. The draft Sale, the basket list, the chosen date and
 * the liquidation flag are held in fields. Click handlers, activity results and basket-adapter
 * callbacks all change these fields and then call updateDisplay. updateDisplay re-applies tax
 * rates by date, totals the basket, and shows or hides the balance and bottom controls. When the
 * register button is pressed, the draft is passed with its details to SaleSummaryEditFragment.
 * That fragment calls back through onSalePaymentCompleteRegister once it finishes.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.SaleEditProductBasketAdapter;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the listener for its own popups, the basket adapter, the summary fragment, the toolbar
 * and the number keyboard, so every callback edits the same draft fields.
 */
public class SaleEditFragment extends FragmentBase implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener, SaleEditProductBasketAdapter.SaleEditProductBasketAdapterListener ,
        SaleSummaryEditFragment.SaleSummaryEditFragmentListener, ActivityBase.ToolBarItemClickListener, NumberKeyboardFragment.NumberKeyboardListener {

    /**
     * Dialog kinds passed to showPopUpAlert, which turns each into a title, a message and one of
     * the alert tags below.
     */
    private static final int KEEP_DEACTIVATE_DIALOG = 0;
    private static final int KEEP_CONFIRMAMTION_DIALOG = 1;

    /**
     * Alert tags that come back in onAlertButtonClick to tell apart which popup was confirmed; any
     * other tag falls through to turning on liquidation adding.
     */
    private static final int KEEP_DEACTIVATE_ALERT_TAG = 100;
    private static final int KEEP_CONFIRMAMTION_ALERT_TAG = 101;
    private static final int NEXT_SALESUMMARYEDIT_ALERT_TAG =102;

    private Button mkeepButton;
    private Button mRegisterButton;

    /**
     * Argument key; when true, the screen opens as a held ("keep") entry with a changed toolbar, a
     * disabled keep button and a back-key guard.
     */
    public static final String ARG_IS_KEEP = "ARG_IS_KEEP";

    // Subviews
    private TextView mDateTextView;
    private Button mSelectCustomerButton;
    private View mAddProductView;
    private TextView mProductCountTextView;
    private TextView mTotalAmountTextView;
    private View mPayableBackgroundView;
    private LinearLayout mBttomControlLinearLayout;
    private TextView mBlankTextView;

    private PopupAlertDialogFragment mPopupAlertDialogFragment;
    private DatePickerDialogFragment mDatePickerDialogFragment;

    private RecyclerView mProductBasketListView;
    private SaleEditProductBasketAdapter mSaleEditProductBasketAdapter;

    private NumberKeyboardFragment mNumberKeyboardFragment;

    // Datas
    public List<String> spinnerAdapterSource = new ArrayList<String>();
    /**
     * Sale date shown in the header; it sets the tax rate of each line by comparing against the
     * fixed cutoff, and it is copied into the sale only when moving to the summary.
     */
    private Date mCurrentSettingDate;
    /**
     * True when the customer's balance has been added to this sale; it hides the balance panel,
     * subtracts the balance from the total and keeps the bottom controls visible even with an
     * empty basket.
     */
    private boolean isLiquidateAdding;
    /**
     * Basket lines, shared by reference with the adapter and handed to the summary fragment;
     * positions from adapter callbacks index into this list.
     */
    private ArrayList<SaleDetail> mTempSaleDetailsList;
    /**
     * Draft sale that is not yet saved; it carries the chosen customer and is replaced with a new
     * one after a completed registration or a reset.
     */
    private Sale mTempSaleUnManagedObject;
    private View mDateParentView;
    private boolean isKeep = false;
    /**
     * Sign of the selected row's quantity before keyboard editing, used to turn a confirmed zero
     * into 1 or -1.
     */
    private boolean mIsPreviousMinus;
    /**
     * List index of the row being edited with the number keyboard, set in onSelectRow and read in
     * doneNumberKeybaordEditing.
     */
    private int mPosition;

    private SaleSummaryEditFragment mSaleSummaryEditFragment;

    public SaleEditFragment() {
        // Starts with the current date so the header shows today before any pick.
        mCurrentSettingDate = new Date();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView builds the adapter from it.
        mTempSaleDetailsList = new ArrayList<SaleDetail>();

        // Fills spinnerAdapterSource with the strings "1" through "100".
        for (int i = 0; i < 100; i++) {
            spinnerAdapterSource.add(String.valueOf(i + 1));
        }
        mTempSaleUnManagedObject = Sale.newSale();

        // The keyboard is created once and reused for every row edit; results come back to this
        // fragment through NumberKeyboardListener.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(getFragmentManager(), this);
    }

    /**
     * One listener for every clickable view, chosen by identity; OnSingleClickListener is used
     * instead of a plain click listener.
     */
    private OnSingleClickListener viewClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mDateParentView) {
                // The date type carries the current date into the picker as its starting
                // selection.
                DatePickerDialogFragment.DateType type = DatePickerDialogFragment.DateType.SELECT_DATE;
                type.setDate(mCurrentSettingDate);

                // Show DatePickerFragment
                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(type, new DatePickerDialogFragment.OnDatePickerSetListener() {
                    @Override
                    public void onDateSet(java.util.Date selectDate) {
                        mCurrentSettingDate = selectDate ;
                        for (SaleDetail tempSaleDetailObj : mTempSaleDetailsList) {
                            // toDate(...).compareTo(date) > 0 means the picked date is earlier
                            // than the cutoff; the cutoff is parsed at midnight, so any time on
                            // the cutoff day itself goes to the else branch.
                            if (toDate("2019/10/01").compareTo(mCurrentSettingDate) > 0) {
                                // This condition reduces to "the id is not the all-F id, or the
                                // name is 送料". For example, an all-F line named something else
                                // keeps its rate, while a regular product gets eight percent. This
                                // matches the early-date branch in updateDisplay.
                                if (!(tempSaleDetailObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF") && (!tempSaleDetailObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF") || !tempSaleDetailObj.getProductName().equals("送料")))) {
                                    tempSaleDetailObj.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                                }
                            } else {
                                // Regular products return to their own product rate; of the all-F
                                // lines, only one named 送料 is set to ten percent, and the others
                                // keep whatever rate they have.
                                if (!tempSaleDetailObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                                    tempSaleDetailObj.setProductTaxRate(tempSaleDetailObj.getProduct().getTaxRate());
                                } else if (tempSaleDetailObj.getProductName().equals("送料")) {
                                    tempSaleDetailObj.setProductTaxRate(Product.TaxRate.TenPercent.getTaxRate());
                                }
                            }

                        }
                        refreshDateTextView();
                        // updateDisplay applies the same date rules again and then re-totals, so
                        // the list and total match the new rates.
                        updateDisplay(true);
                    }
                });
                mDatePickerDialogFragment.show(SaleEditFragment.this.getActivity().getSupportFragmentManager());
            }else if (v == mkeepButton) {
                showPopUpAlert(KEEP_CONFIRMAMTION_DIALOG);
            }else if (v == mRegisterButton) {
                // Registration needs a customer with a non-empty id; without one, only an error
                // alert is shown.
                Customer customerObj =mTempSaleUnManagedObject.getCustomer();

                if (customerObj == null || StringUtils.isEmpty(customerObj.getId())) {
                    showAlert("エラー", "顧客を選択してください");
                } else {
                    // The date is copied into the sale only at this point, so picks made earlier
                    // are not in the sale until registration goes ahead.
                    mTempSaleUnManagedObject.setDate(mCurrentSettingDate);
                    mSaleSummaryEditFragment=SaleSummaryEditFragment.newInstance(mTempSaleUnManagedObject, mTempSaleDetailsList, isLiquidateAdding, isKeep, SaleEditFragment.this);
                    pushFragment(mSaleSummaryEditFragment);
                }
            }else if (v == mSelectCustomerButton) {
                Intent intent = new Intent(SaleEditFragment.this.getContext(), SubActivity.class);
                // The "type" extra tells SubActivity which screen to host; the chosen customer
                // comes back in onActivityResult with result code 1021.
                intent.putExtra("type", R.id.drawer_menu_item_customers);
                SaleEditFragment.this.startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);

            }else if (v == mAddProductView) {
                Intent intent = new Intent(SaleEditFragment.this.getContext(), SubActivity.class);
                // Opens the product category list; picked products come back with result code
                // 30041, or 1042 for a single other-product line.
                intent.putExtra("type", R.layout.fragment_product_category_list_view);
                SaleEditFragment.this.startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
            }else if (v == mPayableBackgroundView) {
                String  message = "";
                String title = "";
                // A negative payable is shown as an unpaid balance using its absolute value, for
                // example -3000 shows as 3000; zero or above is shown as a deposit balance. These
                // popups use the factory with no explicit tag, and confirming one reaches the else
                // branch of onAlertButtonClick, which sets isLiquidateAdding.
                BigDecimal payable =mTempSaleUnManagedObject.getCustomer().getPayable();

                if (payable.compareTo(BigDecimal.ZERO) < 0) {
                    message = "未入金分残高（"+ NumberUtils.commaNonUnit(payable.negate())+"）\nを追加しますか？";
                    title = "未入金残高";
                    mPopupAlertDialogFragment= PopupAlertDialogFragment.newInstance(title, message, SaleEditFragment.this);

                } else {
                    message = "お預り金残高（"+ NumberUtils.commaNonUnit(payable)+"）\nを追加しますか？";
                    title = "お預り金残高";
                    mPopupAlertDialogFragment= PopupAlertDialogFragment.newInstance(title, message, SaleEditFragment.this);
                }
                mPopupAlertDialogFragment.show(getFragmentManager());
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sale_edit, container, false);

        // Views, and the adapter built on the current list, must exist before listeners are
        // attached and before the refresh calls below.
        initializeView(v);

        mDateParentView.setOnClickListener(viewClickListener);
        mPayableBackgroundView.setOnClickListener(viewClickListener);
        mAddProductView.setOnClickListener(viewClickListener);
        mkeepButton.setOnClickListener(viewClickListener);
        mRegisterButton.setOnClickListener(viewClickListener);
        mSelectCustomerButton.setOnClickListener(viewClickListener);

        // 保留ボタン
        if (getArguments() != null) {
            isKeep = getArguments().getBoolean(ARG_IS_KEEP, false);

            if (isKeep) {
                // Held mode assumes the hosting activity is a SubActivity; the cast fails under
                // any other activity.
                SubActivity activity = (SubActivity)getActivity();
                activity.setToolBarTitle(getToolBarTitle(activity));
                activity.showToolbarTitleArrow(false);
                activity.showToolbarRightTextView(true);
                activity.showToolbarLeftItem(false);

                mkeepButton.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.common_heavy_gray_button, null));
                // A held entry cannot be held again, so the keep button is greyed out and
                // disabled.
                mkeepButton.setEnabled(false);

                //Backボタン押下時FragmentDialog を生成する
                View.OnKeyListener keyListener = (view, keyCode, keyEvent) -> {
                    //Keycodeのチェック
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        //キーの状態を確認
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            //アラートダイアログを表示する
                            showPopUpAlert(KEEP_DEACTIVATE_DIALOG);
                            // Consumes only the key-up of back, so the activity does not close
                            // until the discard dialog is confirmed; all other keys return false
                            // and pass through.
                            return true;
                        }
                    }
                    return false;
                };
                //イベントリスナーを登録する
                v.setFocusableInTouchMode(true);
                // The root view must be focusable and focused to get key events, or the back-key
                // listener would never run.
                v.requestFocus();
                v.setOnKeyListener(keyListener);
            }
        }

        // The refresh calls run after held-mode setup so the first frame shows the date, customer
        // and totals.
        refreshDateTextView();
        refreshCustomerView();

        updateDisplay(true);

        return v;
    }

    private void initializeView(View view) {
        mDateParentView = view.findViewById(R.id.date_view);
        mDateTextView = view.findViewById(R.id.today_text_view);
        mAddProductView = view.findViewById(R.id.add_product_view);
        mProductCountTextView = view.findViewById(R.id.sum_product_in_basket_text_view);
        mTotalAmountTextView = view.findViewById(R.id.total_amount_text_view);
        mPayableBackgroundView = view.findViewById(R.id.not_pay_yet_view);

        mkeepButton = view.findViewById(R.id.keep_button);
        mRegisterButton = view.findViewById(R.id.register_button);

        mSelectCustomerButton = view.findViewById(R.id.select_customer_button);
        mBttomControlLinearLayout = view.findViewById(R.id.bottom_control_linear_layout);
        // Hidden at first; refreshBottomControlView shows it once the basket has lines or a
        // balance has been added.
        mBttomControlLinearLayout.setVisibility(View.GONE);
        mProductBasketListView = view.findViewById(R.id.listview_product_basket);
        mProductBasketListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same sale and list objects that this fragment changes, so
        // notifyDataSetChanged is enough to show edits.
        mSaleEditProductBasketAdapter = new SaleEditProductBasketAdapter(this, mTempSaleUnManagedObject, mTempSaleDetailsList);
        mProductBasketListView.setAdapter(mSaleEditProductBasketAdapter);

        mBlankTextView = view.findViewById(R.id.blank_product_basket_text_view);
    }

    private void refreshDateTextView() {
        // Formats the date with a pattern of year, month and day followed by Japanese unit
        // characters.
        mDateTextView.setText(DateUtils.stringWithFormat(mCurrentSettingDate, "yyyy年MM月dd日"));
    }

    private void refreshBottomControlView() {
        // The bottom controls and the empty-basket text are always shown opposite each other: an
        // added balance with no products still counts as content.
        boolean hasChild = ( (mTempSaleDetailsList.size() > 0) || isLiquidateAdding);

        mBttomControlLinearLayout.setVisibility( (hasChild?View.VISIBLE:View.GONE ));
        mBlankTextView.setVisibility( (hasChild ? View.GONE : View.VISIBLE) );
    }

    private void refreshCustomerView() {
        // Without a customer, the button keeps its placeholder text and the balance views are left
        // untouched.
        if (mTempSaleUnManagedObject.getCustomer() == null) {
            return ;
        }

        mSelectCustomerButton.setText(mTempSaleUnManagedObject.getCustomer().getName());
        mSelectCustomerButton.setTextColor(Color.BLACK);

        TextView payableTitleTextView = mPayableBackgroundView.findViewById(R.id.payable_title_text_view);
        TextView payableTotalAmountTextView = mPayableBackgroundView.findViewById(R.id.not_pay_yet_total_amount_text_view);
        TextView payableMoneyUnitTextView = mPayableBackgroundView.findViewById(R.id.not_pay_yet_money_unit_text_view);


        // Negative payable gives the pink "unpaid" style with the amount negated for display; zero
        // or positive gives the blue "deposit" style with the amount as is.
        if (mTempSaleUnManagedObject.getCustomer().getPayable().compareTo(BigDecimal.ZERO) < 0) {
            mPayableBackgroundView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.pink_radius_background_view));
            payableTitleTextView.setText("未入金残高");

            payableTotalAmountTextView.setText(NumberUtils.commaNonUnit( mTempSaleUnManagedObject.getCustomer().getPayable().negate()));
            payableTotalAmountTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_red_color));
            payableMoneyUnitTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_red_color));
        } else {
            mPayableBackgroundView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.sea_blue_radius_background_view));
            payableTitleTextView.setText("お預り金残高");

            payableTotalAmountTextView.setText(NumberUtils.commaNonUnit(mTempSaleUnManagedObject.getCustomer().getPayable()));
            payableTotalAmountTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_sea_blue));
            payableMoneyUnitTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_sea_blue));
        }
    }

    /**
     * Same hand-off as the register button, without the customer check; it is reached when the
     * NEXT_SALESUMMARYEDIT tag is confirmed.
     */
    public void nextSaleSummaryEdit() {
        mTempSaleUnManagedObject.setDate(mCurrentSettingDate);

        mSaleSummaryEditFragment=SaleSummaryEditFragment.newInstance(mTempSaleUnManagedObject, mTempSaleDetailsList, isLiquidateAdding, isKeep, this);
        pushFragment(mSaleSummaryEditFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SubActivity.SUB_MAIN_REQUEST_CODE) {
            // 1021 is the customer-picked result; picking a different customer than the current
            // one drops any added balance, since that balance belonged to the old customer.
            if (resultCode == 1021) {
                if (data != null) {
                    Customer seletcedCustomerObj =(Customer) data.getSerializableExtra("ARGUS_SELECTED_CUSTOMER");
                    if (mTempSaleUnManagedObject.getCustomer() != null) {
                        if (!mTempSaleUnManagedObject.getCustomer().equals(seletcedCustomerObj)) {
                            isLiquidateAdding = false;
                        }
                    }
                    // Both the id and the object are set so the sale and the views agree on the
                    // customer.
                    mTempSaleUnManagedObject.setCustomerId(seletcedCustomerObj.getId());
                    mTempSaleUnManagedObject.setCustomer(seletcedCustomerObj);

                    refreshCustomerView();

                    updateDisplay(true);

                    // Clearing "Data" and "PaymentData" with commit writes the removal at once,
                    // before the user can go on to the summary.
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("Data",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.clear().commit();
                    sharedPref = getActivity().getSharedPreferences("PaymentData",Context.MODE_PRIVATE);
                    editor = sharedPref.edit();
                    editor.clear().commit();
                }
            } else if (resultCode == 30041) {

                // 30041 is the product-picked result; it assumes data is non-null, unlike the
                // customer branch.
                Bundle extras = data.getExtras();
                ArrayList<Product> selectedProductArray = (ArrayList<Product>) extras.getSerializable("SELECT_PRODUCT_OBJECT_KEY");
                Boolean isMultipleCustomer = extras.getBoolean("kIsMultipleSelectProductKey", false);

                // With a single pick, one quantity string is applied to every selected product;
                // for example, "2" with two products adds two lines of quantity 2. new BigDecimal
                // throws if the string is not numeric.
                if (!isMultipleCustomer) {
                    String quantity = extras.getString("SELECT_PRODUCT_QUANTITY_KEY");
                    BigDecimal quantity1 = new BigDecimal(quantity);
                    for (Product newProduct : selectedProductArray) {
                        SaleDetail tempSaleDetail = SaleDetail.newSaleDetailsWithProduct(newProduct);
                        tempSaleDetail.setQuantity(quantity1);
                        tempSaleDetail.calculateAmount();
                        mTempSaleDetailsList.add(tempSaleDetail);
                    }
                } else {
                    // With a multiple pick, the quantity list runs parallel to the product list by
                    // index; entries whose intValue is 0 are skipped, so 0.5 is skipped as well.
                    ArrayList<BigDecimal> quantityArray = (ArrayList<BigDecimal>) extras.getSerializable("kSelectedProductsQuantityKey");

                    for (int i = 0; i < quantityArray.size(); i++) {
                        if (quantityArray.get(i).intValue() != 0) {
                           SaleDetail tempSaleDetail = SaleDetail.newSaleDetailsWithProduct( selectedProductArray.get(i));
                           tempSaleDetail.setQuantity(quantityArray.get(i));
                           tempSaleDetail.calculateAmount();
                           mTempSaleDetailsList.add(tempSaleDetail);
                        }
                    }
                }
                updateDisplay(true);


            } else if (resultCode == 1042) {
                Bundle extras = data.getExtras();

                // 1042 adds a ready-made SaleDetail as it is, without calculateAmount.
                SaleDetail otherSaleDetail = (SaleDetail)extras.getSerializable("kOtherProductObjectKey");
                mTempSaleDetailsList.add(otherSaleDetail);

                updateDisplay(true);
            }
        }
    }

    // 文字列の日付を日付型に変換するメソド
    private Date toDate(String stringDate) {
        // Returns null if parsing fails; here it is called with a fixed string once per basket
        // line on every display update.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        Date ret = null;
        try {
            ret = sdf.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Passing false skips the full list refresh, for callers that have already notified a single
     * row.
     */
    private void updateDisplay(Boolean refreshListView) {

        if (refreshListView) {

            // The adapter is told whether a balance row is present before redrawing, so its rows
            // match isLiquidateAdding.
            mSaleEditProductBasketAdapter.setHasOutStanding(isLiquidateAdding);
            mSaleEditProductBasketAdapter.notifyDataSetChanged();

        }

        //  (商品リストの数）-> x個
        mProductCountTextView.setText("(" + String.valueOf(mTempSaleDetailsList.size()) + ")");

        //  (商品群の合計）-> y円
        BigDecimal totalAmount =BigDecimal.ZERO;

        for (SaleDetail saleObj :mTempSaleDetailsList) {

            // Before the cutoff, regular products and all-F lines named 送料 get eight percent. From
            // the cutoff on, regular products use their product's rate and 送料 gets ten percent.
            // Other all-F lines keep their rate in both cases.
            if(toDate("2019/10/01").compareTo(mCurrentSettingDate)>0){
                if(!saleObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")){
                    saleObj.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                }else if(saleObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF") && saleObj.getProductName().equals("送料")){
                    saleObj.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                }
            }else{
                if(!saleObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")){
                    saleObj.setProductTaxRate(saleObj.getProduct().getTaxRate());
                }else if(saleObj.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF") && saleObj.getProductName().equals("送料")){
                    saleObj.setProductTaxRate(Product.TaxRate.TenPercent.getTaxRate());
                }
            }
            // The total adds amounts excluding tax, so the tax rates set above do not change this
            // figure.
            totalAmount = totalAmount.add( saleObj.getAmountExcludingTax() ) ;
        }

        if (mTempSaleUnManagedObject.getCustomer() != null) {
            if (isLiquidateAdding) {
                mPayableBackgroundView.setVisibility(View.GONE);

                // 顧客の残高を合計から差し引く
                BigDecimal tempCalculateAmount = mTempSaleUnManagedObject.getCustomer().getPayable();

                // Subtracts the customer's payable from the total. For example, a basket of 5000
                // with payable -2000 gives 7000, and with payable 1000 gives 4000.
                totalAmount = totalAmount.add( tempCalculateAmount.multiply( new BigDecimal("-1") )) ;

            } else {
                // The balance panel is shown only when the payable is non-zero and the balance has
                // not yet been added.
                mPayableBackgroundView.setVisibility( 0 == mTempSaleUnManagedObject.getCustomer().getPayable().compareTo(BigDecimal.ZERO)? View.GONE:View.VISIBLE );
            }
        }

        mTotalAmountTextView.setText(NumberUtils.commaNonUnit(totalAmount));

        // 下のレイアウトの表示・非表示
        refreshBottomControlView();
    }

    //  (残高行の削除ボタンクリックのデリゲードメゾード）
    @Override
    public void onOutStandingDeleteButtonClick() {
        // Removing the balance row restores the balance panel and the original total on the next
        // update.
        isLiquidateAdding = false;
        updateDisplay(true);
    }

    // （消しボタン(テーブルviewの）点れたのデリゲードメゾード）
    @Override
    public void onProductDeleteButtonClick(int row) {
        // Row is taken as an index into the basket list; the list and adapter are updated together
        // through updateDisplay.
        mTempSaleDetailsList.remove(row);
        updateDisplay(true);
    }

    @Override
    public void onProductQuantityChange(int row, BigDecimal quantity) {
        SaleDetail tempSaleDetailObj = mTempSaleDetailsList.get(row);
        tempSaleDetailObj.setQuantity(quantity);
        // calculateAmount is called after setQuantity so the line amount follows the new quantity
        // before re-totalling.
        tempSaleDetailObj.calculateAmount();
        mTempSaleDetailsList.set(row, tempSaleDetailObj);

        updateDisplay(true);
    }

    //  (テーブルviewのaccessoryボタンをクリック)
    @Override
    public void onSelectRow(int selectedPosition, EditText editText) {
        mPosition = selectedPosition;

        // The keyboard is limited to -100 through 100 for the selected row.
        mNumberKeyboardFragment.setMaxValue(100);
        mNumberKeyboardFragment.setMaxSetFlag(true);
        mNumberKeyboardFragment.setMinValue(-100);
        mNumberKeyboardFragment.setMinSetFlag(true);
        mNumberKeyboardFragment.setmSelectItemNum(true);

        // 0以上の場合
        if (mTempSaleDetailsList.get(selectedPosition).getQuantity().intValue() >= 0) {
            mIsPreviousMinus = false ;
        }

        // 0未満の場合
        else if (mTempSaleDetailsList.get(selectedPosition).getQuantity().intValue() < 0) {
            mIsPreviousMinus = true ;
        }
        
        // 商品の値段が0未満の場合
        if (mTempSaleDetailsList.get(selectedPosition).getProductPrice().intValue() < 0) {
            // For a product with a negative price, the keyboard's sign toggle is hidden.
            mNumberKeyboardFragment.hideNegativePlusView(true);
        } else {
            mNumberKeyboardFragment.hideNegativePlusView(false) ;
        }
        mNumberKeyboardFragment.requestFocusEditText(editText);
    }

    @Override
    public void onAlertButtonClick(int witch, int alertTag) {
        // Only a button code of -1 acts; any other button value does nothing.
        if (witch == -1) {
            if (alertTag == KEEP_DEACTIVATE_ALERT_TAG) {
                getActivity().finish();
            } else if (alertTag == KEEP_CONFIRMAMTION_ALERT_TAG) {
                // 新規レジ入力画面に行く
                Intent intent = new Intent(SaleEditFragment.this.getContext(), SubActivity.class);
                // Confirming hold opens a new sale-entry screen in a SubActivity while this entry
                // stays open beneath it.
                intent.putExtra("type", R.layout.fragment_sale_edit);
                SaleEditFragment.this.startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
            } else if (alertTag == NEXT_SALESUMMARYEDIT_ALERT_TAG){
                nextSaleSummaryEdit();
            }
            else{
                // Any tag other than the three constants, such as that of the balance popup, adds
                // the customer's balance to this sale.
                isLiquidateAdding = true;
                updateDisplay(true);
            }
        }
    }

    // SaleSummaryEditFragmentからコールバックされるデリゲートメゾード
    @Override
    public void onSalePaymentCompleteRegister() {

        // Resets only the data fields; no view is refreshed and the adapter is not rebuilt here.
        mTempSaleUnManagedObject = Sale.newSale();
        mTempSaleDetailsList = new ArrayList<SaleDetail>();

        mCurrentSettingDate = new Date();
        isLiquidateAdding = false;

    }

    @Override
    public void initializeMainView(ActivityBase activity) {

        // Full reset to a new, empty entry dated today, including the views and the basket
        // adapter.
        mCurrentSettingDate = new Date();
        mTempSaleUnManagedObject = Sale.newSale();
        mTempSaleDetailsList = new ArrayList<SaleDetail>();

        isLiquidateAdding = false;

        mSelectCustomerButton.setText("顧客を選択");
        mSelectCustomerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_button_text_color));
        mPayableBackgroundView.setVisibility(View.GONE);

        // A new adapter is built from the fresh sale and list so the basket shows the new objects.
        mProductBasketListView.removeAllViews();
        mSaleEditProductBasketAdapter = new SaleEditProductBasketAdapter(this, mTempSaleUnManagedObject, mTempSaleDetailsList);
        mProductBasketListView.setAdapter(mSaleEditProductBasketAdapter);

        refreshDateTextView();
        // With the new sale having no customer, this returns early and leaves the placeholder text
        // set above.
        refreshCustomerView();

        updateDisplay(true);

    }

    @Override
    public String getToolBarTitle(ActivityBase activityBase) {
        return "レジ入力";
    }

    @Override
    public void onToolBarLeftItemClick() {
    }

    @Override
    public void onToolBarRightItemClick() {

        // The right toolbar item acts only in held mode, where it asks to discard the entry.
        if(isKeep){
            // 保留
            showPopUpAlert(KEEP_DEACTIVATE_DIALOG);
        }
    }

    @Override
    public void onToolBarTitleViewClick() {

    }

    /**
     * Only the two dialog kinds are handled; any other value would leave the fragment null before
     * show is called.
     */
    private void showPopUpAlert(int keepAlertDialog) {

        PopupAlertDialogFragment popupAlertDialogFragment = null;

        if (keepAlertDialog == KEEP_DEACTIVATE_DIALOG) {
            popupAlertDialogFragment = PopupAlertDialogFragment.newInstance(
                    "保留レジ入力",
                    "入力中のレジ入力を破棄しますか？",
                    "OK",
                    "キャンセル",
                    KEEP_DEACTIVATE_ALERT_TAG,
                    SaleEditFragment.this);

        } else if (keepAlertDialog == KEEP_CONFIRMAMTION_DIALOG) {
            popupAlertDialogFragment = PopupAlertDialogFragment.newInstance(
                    "保留レジ入力",
                    "保留は入力途中のレジ入力を残したまま新規でレジ入力をおこないます",
                    "OK",
                    "キャンセル",
                    KEEP_CONFIRMAMTION_ALERT_TAG,
                    SaleEditFragment.this);
        }

        popupAlertDialogFragment.show(getFragmentManager());
    }

    @Override
    public void doneNumberKeybaordEditing(EditText sender, BigDecimal result,boolean clickedDoneKey) {
       // The zero rule and sign tracking apply only when the done key was pressed; keystrokes
       // before that write the raw value into the row.
       if( clickedDoneKey){
           // A confirmed zero becomes 1, or -1 if the row was negative before, so a line never
           // ends at quantity zero; for example, -3 edited to 0 becomes -1.
           if (result.intValue() == 0) {
               if (!mIsPreviousMinus) {
                   result = new BigDecimal(BigInteger.ONE);
               } else {
                   result = new BigDecimal(BigInteger.ONE).negate();
               }
           }

           if(result.intValue()>0){
               mIsPreviousMinus = false ;
           }
           else if(result.intValue()<0) {
               mIsPreviousMinus = true ;
           }
       }

        SaleDetail tempSaleDetailObj = mTempSaleDetailsList.get(mPosition);
        tempSaleDetailObj.setQuantity(result);
        tempSaleDetailObj.calculateAmount();
        mTempSaleDetailsList.set(mPosition, tempSaleDetailObj);

        mSaleEditProductBasketAdapter.setHasOutStanding(isLiquidateAdding) ;
        // Only the changed row is redrawn, at adapter position one past the list index, and then
        // updateDisplay(false) refreshes the count and total without a full list refresh.
        mSaleEditProductBasketAdapter.notifyItemChanged(mPosition+1);

        updateDisplay(false);
        if( clickedDoneKey) {
            // The keyboard closes only on done, so live edits keep it open.
            mNumberKeyboardFragment.dismiss();
        }
    }

}
