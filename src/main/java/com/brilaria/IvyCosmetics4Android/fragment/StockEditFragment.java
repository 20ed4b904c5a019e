/*
 * Shows a non-cancelable dialog that records one stock movement for one product and saves it
 * through DataManager. The movement is a purchase, a self-use or sample stock adjustment, or a
 * stocktaking count. onCreate reads the arguments and the current stock. onCreateDialog binds the
 * views and starts two asynchronous fetches: the product fetch fills the labels, chooses the
 * purchase rate and only then wires the register button, while the image fetch fills the picture.
 * The number keyboard callback stores the quantity in selectedNum. On register, the record for the
 * menu kind is built or reused, its cost, tax and amount are computed, and it is saved; each
 * completion posts to the main thread to hide the loading indicator, dismiss and notify the target
 * fragment.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.model.CurrentStockInfo;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Dealing;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductPurchasePrice;
import com.brilaria.IvyCosmetics4Android.model.Purchase;
import com.brilaria.IvyCosmetics4Android.model.PurchaseDetail;
import com.brilaria.IvyCosmetics4Android.model.StockAdjustment;
import com.brilaria.IvyCosmetics4Android.model.StockAdjustmentDetail;
import com.brilaria.IvyCosmetics4Android.model.StocktakingDetail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.brilaria.IvyCosmetics4Android.common.NumberUtils.HUNDRED;
import static java.math.BigDecimal.ZERO;

public class StockEditFragment extends DialogFragment implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener, NumberKeyboardFragment.NumberKeyboardListener {


    /**
     * Built in the product fetch callback from the fetched Product and currentStock; it stays null
     * until that fetch succeeds, and the register paths read the product and its id from it.
     */
    CurrentStockInfo mCurrentStockInfo;
    /**
     * Date shown in the date label and saved with the record; onCreate replaces it from the "date"
     * argument, and the date picker overwrites it.
     */
    Date mStockDate = new Date();
    View mDateParentView;
    TextView mDateTextView;
    ImageView mProductImageView;
    TextView mProductCategoryNameTextView;
    TextView mProductNameTextView;
    TextView mProductPriceTextView;
    TextView mProductCodeTextView;
    TextView mCurrentStockTextView;
    TextView mOperationTitleTextView;
    EditText mQuantityEditText;
    View mPurchaseRateParentView;
    Spinner mPurchaseRateSpinner;
    Button mRegisterButton;
    Button mCancleButton;
    List<String> quantityRange = new ArrayList<>();
    /**
     * Quantity to save. It defaults to one, is zeroed for stocktaking, is loaded from an existing
     * dealing when one is set, and is overwritten by the number keyboard callback.
     */
    BigDecimal selectedNum = BigDecimal.ONE;
    /**
     * Purchase rate as a percentage, e.g. 60 for sixty percent; each save multiplies it by 0.01.
     * When it comes in through the "purchase_rate" argument it is still a fraction and is scaled
     * by HUNDRED in the product callback.
     */
    BigDecimal selectedRate = BigDecimal.ONE;
    /**
     * Spinner items as doubles; the adapter is built over this same list, and the product callback
     * adds the chosen rate to it when the rate is missing.
     */
    List<Double> purchaseRateRange = new ArrayList<>();
    /**
     * Stock count used to build mCurrentStockInfo; it comes either from the first dealing detail
     * or from the local stock lookup in onCreate.
     */
    BigDecimal currentStock = ZERO;
    private NumberKeyboardFragment mNumberKeyboardFragment;

    DataManager dataManager;

    StockEditFragmentListener mListener;

    StockManagementMenuFragment.StockManageMenuKind mStockMenuKind;

    Customer.PositionCode mPositionCode;
    DatePickerDialogFragment mDatePickerDialogFragment;
    Dealing.Dealings mDealings;
    String productId;
    /**
     * Bound to the main looper, so the views can be changed and the dialog dismissed from
     * DataManager callbacks whatever thread delivers them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Records being saved for each menu kind; once one is set, a later register click reuses it
     * instead of asking the local data manager for a new one.
     */
    private PurchaseDetail editingPurchaseDetail;
    private StocktakingDetail editingStocktakingDetail;
    private Purchase editingPurchase;
    private StockAdjustment editingStockAdjustment;

    private StockAdjustmentDetail editingStockAdjustmentDetail;
    /**
     * True only on the dealing path when the "purchase_rate" argument is positive; the product
     * callback then scales that rate instead of picking a default one.
     */
    private Boolean hasPurchaseRate = false;

    /**
     * Read from the "edit" argument; when false, pressing Done with zero turns the quantity into
     * one for every kind except stocktaking.
     */
    private Boolean mEditFlag;

    /**
     * Resolves all non-view state from the arguments before the dialog is built. mListener is set
     * only when the target fragment implements StockEditFragmentListener; otherwise completions
     * just dismiss the dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEditFlag = getArguments().getBoolean("edit");
        }
        dataManager = ((Application) getActivity().getApplication()).getDataManager();
        if (getTargetFragment() instanceof StockEditFragmentListener) {
            mListener = (StockEditFragmentListener) getTargetFragment();
        }

        productId = getArguments().getString("product_id");
        mStockMenuKind = (StockManagementMenuFragment.StockManageMenuKind) getArguments().getSerializable("stock_menu_kind");
        // Asks the menu kind for a quantity range, passing 1 when mDealings is null and 0
        // otherwise.
        quantityRange = mStockMenuKind.getQuantityRange(mDealings == null ? 1 : 0);

        // On the dealing path the stock shown is the quantity of the first dealing detail, and a
        // "purchase_rate" BigDecimal argument is expected; a rate above zero marks it as supplied.
        if (getArguments().getBoolean("dealing_flag", false)) {
            currentStock = mDealings.getDealingDetails().get(0).getQuantity();
            selectedRate = (BigDecimal) getArguments().getSerializable("purchase_rate");
            if (selectedRate.compareTo(ZERO) > 0)
                hasPurchaseRate = true;

        } else {
            // Otherwise the stock is the locally stored current stock for the product id.
            currentStock = dataManager.getLocalDataManager().fetchCurrentStock(productId);
        }

        mStockDate = (Date) getArguments().getSerializable("date");

        if (mStockDate == null) {
            mStockDate = new Date();

        } else {
            // Keeps the day of the passed date but takes the hour, minute and second from now;
            // e.g. a day passed at midnight, opened at 16:42:05, becomes that day at 16:42:05.
            Calendar calendarSelectedDate = Calendar.getInstance();
            Calendar calndarNow = Calendar.getInstance();
            calendarSelectedDate.setTime(mStockDate);
            calendarSelectedDate.set(calendarSelectedDate.get(Calendar.YEAR),
                    calendarSelectedDate.get(Calendar.MONTH),
                    calendarSelectedDate.get(Calendar.DAY_OF_MONTH),
                    calndarNow.get(Calendar.HOUR_OF_DAY),
                    calndarNow.get(Calendar.MINUTE),
                    calndarNow.get(Calendar.SECOND));

            mStockDate = calendarSelectedDate.getTime();
        }

        // Created once with this fragment as its listener and reused for every tap or focus change
        // on the quantity field.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(getFragmentManager(), this);


    }

    /**
     * Private helper, not the Fragment lifecycle method: onCreateDialog calls it with the inflated
     * layout to bind the fields and attach the listeners that don't need the product.
     */
    private void onCreateView(View v) {

        mDateParentView = v.findViewById(R.id.stock_date_view);
        mDateTextView = (TextView) v.findViewById(R.id.stock_date_text_view);

        mDateTextView.requestFocus();
        mDateTextView.setFocusableInTouchMode(true);
        mDateTextView.setFocusable(true);

        mProductImageView = (ImageView) v.findViewById(R.id.product_image_view);

        mProductCategoryNameTextView = (TextView) v.findViewById(R.id.product_category_name_text_view);
        mProductNameTextView = (TextView) v.findViewById(R.id.product_name_text_view);
        mProductPriceTextView = (TextView) v.findViewById(R.id.product_price_text_view);
        mProductCodeTextView = (TextView) v.findViewById(R.id.product_code_text_view);
        mCurrentStockTextView = (TextView) v.findViewById(R.id.current_stock_num_text_view);

        mOperationTitleTextView = (TextView) v.findViewById(R.id.operation_title_text_view);

        mQuantityEditText = (EditText) v.findViewById(R.id.quantity_edit_text);

        mPurchaseRateParentView = v.findViewById(R.id.purchase_rate_parent_view);
        mPurchaseRateSpinner = (Spinner) v.findViewById(R.id.purchase_rate_spinner);

        mRegisterButton = (Button) v.findViewById(R.id.register_button);
        mCancleButton = (Button) v.findViewById(R.id.cancel_button);
        // Bound here, but its caption is changed only in the product callback on the dealing path.
        mStockSupplierTitleTextView = (TextView) v.findViewById(R.id.stock_supplier_title_text_view);

        //レイアウト読み込み時に年月日を表示する
        refreshDateTextView();

        // The purchase rate row is shown only for the three kinds that price the movement; the
        // product callback can still hide it for valuation type "C".
        if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Purchase
                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.SelfUse
                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Sample) {
            mPurchaseRateParentView.setVisibility(View.VISIBLE);
        } else {
            mPurchaseRateParentView.setVisibility(View.GONE);
        }

        // Only cancel is wired here; the register button gets the shared listener after the
        // product loads.
        mCancleButton.setOnClickListener(this.buttonClickListener);


        // Opens a date picker seeded with the current date; the picked date replaces mStockDate
        // and the label is redrawn.
        mDateParentView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DatePickerDialogFragment.DateType dateType = DatePickerDialogFragment.DateType.SELECT_DATE;
                dateType.setDate(mStockDate);

                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(dateType,
                        new DatePickerDialogFragment.OnDatePickerSetListener() {
                            @Override
                            public void onDateSet(Date selectDate) {
                                mStockDate = selectDate;
                                refreshDateTextView();
                            }
                        });

                mDatePickerDialogFragment.show(getFragmentManager());

            }
        });



        // Hides the soft keyboard and opens the custom number keyboard on this field, capped at
        // 999 for stocktaking and 100 for the other kinds, with no minimum enforced.
        mQuantityEditText.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {
                    mNumberKeyboardFragment.setMaxValue(999);
                    mNumberKeyboardFragment.setMaxSetFlag(true);
                    mNumberKeyboardFragment.setMinSetFlag(false);
                } else {
                    mNumberKeyboardFragment.setMaxValue(100);
                    mNumberKeyboardFragment.setMaxSetFlag(true);
                    mNumberKeyboardFragment.setMinSetFlag(false);
                }

                mNumberKeyboardFragment.requestFocusEditText((EditText) view, true);
            }
        });
        // Same setup when the field gains focus, with the keyboard's negative/plus view also
        // hidden; the soft keyboard is hidden on both focus gain and loss.
        mQuantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (hasFocus) {

                    if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {
                        mNumberKeyboardFragment.setMaxValue(999);
                        mNumberKeyboardFragment.setMaxSetFlag(true);
                        mNumberKeyboardFragment.setMinSetFlag(false);
                    } else {
                        mNumberKeyboardFragment.setMaxValue(100);
                        mNumberKeyboardFragment.setMaxSetFlag(true);
                        mNumberKeyboardFragment.setMinSetFlag(false);
                    }
                    mNumberKeyboardFragment.hideNegativePlusView(true);

                    mNumberKeyboardFragment.requestFocusEditText((EditText) view, true);
                }
            }
        });

        // Fills the rate spinner from the menu kind's rate list; the adapter shares
        // purchaseRateRange, so the product callback inserts its rate into the same list.
        if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Purchase
                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.SelfUse
                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Sample) {
            purchaseRateRange = mStockMenuKind.getPurchaseRateRange();

            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.quantity_spinner_textview_item, purchaseRateRange);
            adapter.setDropDownViewResource(R.layout.spinner_common);
            mPurchaseRateSpinner.setAdapter(adapter);

            mPurchaseRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Converts through String.valueOf so the BigDecimal keeps the short decimal
                    // form, e.g. 60.0 becomes 60.0 instead of the exact binary expansion new
                    // BigDecimal(double) would give.
                    selectedRate = new BigDecimal(String.valueOf(purchaseRateRange.get(i)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        }

        // Stocktaking starts from a shown count of zero, in step with selectedNum being zeroed in
        // the product callback.
        if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {
            mQuantityEditText.setText("0");
        }

    }

    /**
     * Inflates and binds the layout, starts the product and image fetches, and returns a
     * transparent AlertDialog around the layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_stock_edit, null);
        onCreateView(v);

        dataManager.fetchProduct(productId,
                new DataManager.OnCompleteListener<Product>(this) {
                    @Override
                    public void onComplete(boolean success, Product result, Throwable e) {
                        // The title is set before the success check, so it appears even when the
                        // product can't be loaded; on failure nothing else is filled in and
                        // register stays unwired.
                        mOperationTitleTextView.setText(mStockMenuKind.title);

                        if (!success) return;

                        mCurrentStockInfo = new CurrentStockInfo(result, currentStock);

                        Member member = dataManager.getCurrentmember();

                        // The current member's position code supplies the default rates below and
                        // the price classification used when saving valuation type "C".
                        mPositionCode = Customer.PositionCode.positionOfCode(member.getPositionCode());
                        if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {
                            selectedNum = ZERO;
                        } else if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Purchase
                                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.SelfUse
                                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Sample) {

                            // Rate choice by valuation type: "C" hides the row and fixes 100; "A"
                            // fixes the position's AAID rate times 100 and greys out the spinner;
                            // "B" fixes 100 and greys it out; other types get a default described
                            // below.
                            if (result.getValuationType().equals("C")) {
                                mPurchaseRateParentView.setVisibility(View.GONE);
                                selectedRate = HUNDRED;

                            } else {
                                switch (result.getValuationType()) {
                                    case "A":
//                                        AAIDの値を、固定化する。（disabled）
                                        selectedRate = mPositionCode.getAaidRate().multiply(HUNDRED);
                                        mPurchaseRateSpinner.setEnabled(false);
                                        Drawable drawable = ResourcesCompat
                                                .getDrawable(getResources(), R.drawable.radius_corner_heavy_gray_background_view, null);
                                        mPurchaseRateSpinner.setBackground(drawable);


                                        break;

                                    case "B":
//                                        100の値を、固定化する。（disabled）
                                        selectedRate = HUNDRED;
                                        mPurchaseRateSpinner.setEnabled(false);

                                        Drawable drawableadeaa = ResourcesCompat
                                                .getDrawable(getResources(), R.drawable.radius_corner_heavy_gray_background_view, null);
                                        mPurchaseRateSpinner.setBackground(drawableadeaa);

                                        break;
                                    default:

                                    {
                                        // For self-use and sample with no rate passed in, the rate
                                        // of the latest purchase detail for this product wins,
                                        // falling back to the position's purchase rate. A
                                        // passed-in fraction is scaled, e.g. 0.6 becomes 60.0.
                                        if ((mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.SelfUse
                                                || mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Sample)
                                        ) {
                                            PurchaseDetail latestPurchaseDetail = dataManager.getLocalDataManager().getLatestPurchaseDetail(result.getId());

                                            if (!hasPurchaseRate){
                                                if (latestPurchaseDetail != null) {
                                                    selectedRate = latestPurchaseDetail.getPurchaseRate().multiply(HUNDRED);
                                                } else {
                                                    selectedRate = mPositionCode.getPurchaseRate().multiply(HUNDRED);
                                                }
                                            }else {
                                                selectedRate = selectedRate.multiply(HUNDRED);
                                            }

                                        } else {
                                            // For purchases the default is the position's purchase
                                            // rate, e.g. 0.6 times 100 gives 60.0, unless a rate
                                            // was passed in.
                                            if (!hasPurchaseRate){
                                                selectedRate = mPositionCode.getPurchaseRate().multiply(HUNDRED);
                                            }else {
                                                selectedRate = selectedRate.multiply(HUNDRED);

                                            }
                                        }
                                    } break;


                                }
                                // Ensures the chosen rate is a spinner item so indexOf finds it;
                                // e.g. [50.0, 60.0, 70.0] with 65.0 becomes [50.0, 60.0, 65.0,
                                // 70.0] and index 2 is selected. The match uses Double equality,
                                // so 60.0 matches an item 60.0.
                                if (!purchaseRateRange.contains(selectedRate.doubleValue())){
                                    purchaseRateRange.add(selectedRate.doubleValue());
                                    Collections.sort(purchaseRateRange);
                                }
                                mPurchaseRateSpinner.setSelection(purchaseRateRange.indexOf(selectedRate.doubleValue()));

                            }
                        }
                        // Display values. The local currentStock declared here shadows the field,
                        // so the assignment further down changes only what is shown.
                        String productCategoryName = "";
                        String productName = "";
                        BigDecimal productPrice = ZERO;
                        String productCode = "";
                        BigDecimal currentStock = ZERO;
                        // Without a dealing the labels come from the stock info, and the category
                        // name is kept only if the product name doesn't already contain it.
                        if (mDealings == null) {
                            if (!mCurrentStockInfo.getProductName().contains(mCurrentStockInfo.getProductCategoryName())) {
                                productCategoryName = mCurrentStockInfo.getProductCategoryName();
                            }
                            productName = mCurrentStockInfo.getProductName();
                            productPrice = mCurrentStockInfo.getProductPrice();
                            productCode = mCurrentStockInfo.getProductCode();

                        } else {
                            // With a dealing the labels come from its first detail, and the
                            // supplier title label gets a different caption.
                            if (mDealings.getDealingDetails().size() > 0) {
                                mStockSupplierTitleTextView.setText("\u767b\u9332\u6570");
                                Dealing.DealingDetails dealingDetails = mDealings.getDealingDetails().get(0);
                                if (!dealingDetails.getProductName().contains(dealingDetails.getProductCategoryName())) {
                                    productCategoryName = dealingDetails.getProductCategoryName();
                                }
                                productName = dealingDetails.getProductName();
                                productPrice = dealingDetails.getProductPrice();
                                productCode = dealingDetails.getProductCode();
                            }
                            // Stocktaking edits take the date and quantity from the dealing, which
                            // must then be a StocktakingDetail for the cast to succeed; other
                            // kinds start from the dealing's stock quantity.
                            if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {
                                mStockSupplierTitleTextView.setText("\u68da\u5378\u767b\u9332\u6570");
                                if (mDealings.getDate() != null) {
                                    mStockDate = DateUtils.jstTimeDate(mDealings.getDate());
                                }
                                refreshDateTextView();
                                StocktakingDetail stocktakingDetail = (StocktakingDetail) mDealings;
                                selectedNum = stocktakingDetail.getQuantity();
                            }
                            else {
                                selectedNum = mCurrentStockInfo.getCurrentStock();
                            }
                            // Only the integer part is shown; selectedNum keeps the full value.
                            mQuantityEditText.setText(String.valueOf(selectedNum.intValue()));
                        }


                        currentStock = mCurrentStockInfo.getCurrentStock();
                        // The category label is filled only when the product name doesn't start
                        // with it and it isn't the one excluded category name; otherwise it is
                        // cleared.
                        if (!productName.startsWith(productCategoryName) && !productCategoryName.equals("\u6d78\u900f\u7f8e\u6d3b\u6db2")) {
                            mProductCategoryNameTextView.setText(productCategoryName);
                        } else {
                            mProductCategoryNameTextView.setText("");
                        }
                        mProductNameTextView.setText(productName);
                        mProductPriceTextView.setText(NumberUtils.commaUnit(productPrice));
                        // The product code is shown behind a fixed prefix.
                        mProductCodeTextView.setText("\u30b3\u30fc\u30c9No." + productCode);
                        mCurrentStockTextView.setText(String.valueOf(currentStock.intValue()));

                        // Wired only after a successful load, so register always finds
                        // mCurrentStockInfo and mPositionCode set.
                        mRegisterButton.setOnClickListener(buttonClickListener);
                    }
                });
        // Posts the image to the main thread and falls back to the no_image drawable when no
        // bitmap is returned.
        dataManager.fetchProductImage(productId,
                new DataManager.OnCompleteListener<Bitmap>(this) {
                    @Override
                    public void onComplete(final Bitmap result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    mProductImageView.setImageBitmap(result);
                                } else {
                                    mProductImageView.setImageResource(R.drawable.no_image);
                                }

                                mProductImageView.invalidate();
                            }
                        });
                    }
                },0);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(v);

        final AlertDialog dialog = builder.create();
Window window = dialog.getWindow();
        // Transparent window background so only the layout's own background shape shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside touches don't close the dialog; only the buttons or a finished
        // save do.
        setCancelable(false);
        return dialog;
    }



    /**
     * Dispatches on which button was clicked. Register shows the loading indicator first; every
     * register path hides it again on completion, on a fetch failure or before the zero-quantity
     * prompt.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mRegisterButton) {
                LoadingProgressFragment.show(getActivity().getSupportFragmentManager());
                switch (mStockMenuKind) {
                    case Purchase:

                        // When editing an existing purchase, a zero quantity skips saving and asks
                        // for confirmation instead; otherwise the last detail of that purchase is
                        // updated.
                        if (mDealings != null) {
                            if (selectedNum.compareTo(BigDecimal.ZERO) == 0) {
                                finishEditingAndCancleDealing();
                                return;
                            }

                            editingPurchase = (Purchase) mDealings;
                            editingPurchaseDetail = editingPurchase.getPurchaseDetails().last();
                        }

                        // With no purchase being edited, a new purchase and a detail for the
                        // current product are created.
                        if (editingPurchase == null){
                            editingPurchase = dataManager.getLocalDataManager().newPurchase();
                            Product mCurrentStockInfoProduct = mCurrentStockInfo.getProduct();

                            editingPurchaseDetail = dataManager.getLocalDataManager().newPurchaseDetailWithProduct(mCurrentStockInfoProduct);
                        }
                        // The local date is converted with DateUtils.gmtDate before it is stored.
                        editingPurchase.setDate(DateUtils.gmtDate(mStockDate));
                        editingPurchaseDetail.setQuantity(selectedNum);
                        // Percentage to fraction, e.g. 60.0 times 0.01 gives 0.600.
                        editingPurchaseDetail.setPurchaseRate(selectedRate.multiply(BigDecimal.valueOf(0.01)));

                        String valuationType = editingPurchaseDetail.getProductValuationType();

                        // Valuation type "C" takes its unit cost from the purchase price table for
                        // this product and the position's large classification; every other type
                        // lets the detail compute it.
                        switch (valuationType) {
                            case "C":
                                ProductPurchasePrice productPurchasePrice = dataManager.getLocalDataManager().getProductPurchasePrice(mCurrentStockInfo.getProductId(),
                                        mPositionCode.getValueLargeClassification());
                                editingPurchaseDetail.setUnitCost(productPurchasePrice.getProductPrice());
                                break;
                            default:
                            editingPurchaseDetail.calculateUnitCost();
                        }

                        // Dates before the fixed cutoff force the eight percent tax rate; this has
                        // to happen before calculateTax so the tax uses it.
                        if (DateUtils.toDate("2019/10/01").compareTo(DateUtils.gmtDate(mStockDate)) > 0) {
                            editingPurchaseDetail.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                        }
                        // Tax is computed before amount, and the purchase totals are copied from
                        // this single detail, taking its discount amount as the total.
                        editingPurchaseDetail.calculateTax();
                        editingPurchaseDetail.calculateAmount();
                        editingPurchase.setTotalTax(editingPurchaseDetail.getTax());
                        editingPurchase.setTotalAmount(editingPurchaseDetail.getDiscountAmount());

                        editingPurchaseDetail.setCreatedAt(new Date());

                        // The completion hides the loading indicator, dismisses and notifies the
                        // listener without checking the success flag.
                        dataManager.registerPurchase(editingPurchase, editingPurchaseDetail, new DataManager.OnCompleteListener(StockEditFragment.this) {
                            @Override
                            public void onComplete(boolean success, Object result, Throwable e) {
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingProgressFragment.hide();

                                                dismiss();
                                                if (mListener != null) {
                                                    mListener.onEditingStockRegistered();
                                                }
                                            }
                                        }
                                );
                            }
                        });

                        break;
                    // Self-use and sample share one path and differ only in the adjustment kind
                    // stored.
                    case SelfUse:
                    case Sample:
                        // Same zero-quantity confirmation and reuse of the last detail as for
                        // purchases, here on an existing stock adjustment.
                        if (mDealings != null) {
                            if (selectedNum.compareTo(BigDecimal.ZERO) == 0) {
                                finishEditingAndCancleDealing();
                                return;
                            }

                            editingStockAdjustment = (StockAdjustment) mDealings;
                            editingStockAdjustmentDetail = editingStockAdjustment.getStockAdjustmentDetail().last();
                        }

                        if (editingStockAdjustment == null){
                            editingStockAdjustment = dataManager.getLocalDataManager().newStockAdjustment();

                            editingStockAdjustmentDetail = dataManager.getLocalDataManager().newStockAdjustmentDetailWithProduct(mCurrentStockInfo.getProduct());
                        }

                        editingStockAdjustment.setDate(DateUtils.gmtDate(mStockDate));

                        if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.SelfUse ) {
                            // The kind is stored as the ordinal of the StockAdjustmentKind
                            // constant, so reordering that enum would change the stored values.
                            editingStockAdjustmentDetail.setKind(StockAdjustmentDetail.StockAdjustmentKind.自己使用分入力.ordinal());
                        }else {
                            editingStockAdjustmentDetail.setKind(StockAdjustmentDetail.StockAdjustmentKind.サンプル提供入力.ordinal());
                        }

                        // Runs before calculateTax below, so a date before the cutoff is taxed at
                        // eight percent.
                        if (DateUtils.toDate("2019/10/01").compareTo(DateUtils.gmtDate(mStockDate)) > 0) {
                            editingStockAdjustmentDetail.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                        }
                        editingStockAdjustmentDetail.setQuantity(selectedNum);
                        editingStockAdjustmentDetail.setPurchaseRate(selectedRate.multiply(BigDecimal.valueOf(0.01)));

                        // Unlike the purchase path, the valuation type is read from the product
                        // rather than from the detail.
                        String valuationType2 = mCurrentStockInfo.getProduct().getValuationType();

                        switch (valuationType2) {
                            case "C":
                                ProductPurchasePrice productPurchasePrice = dataManager.getLocalDataManager().getProductPurchasePrice(mCurrentStockInfo.getProductId(),
                                        mPositionCode.getValueLargeClassification());
                                editingStockAdjustmentDetail.setUnitCost(productPurchasePrice.getProductPrice());
                                break;
                            default:
                                editingStockAdjustmentDetail.calculateUnitCost();
                        }
                        editingStockAdjustmentDetail.calculateTax();
                        editingStockAdjustmentDetail.calculateAmount();

                        editingStockAdjustment.setTotalTax(editingStockAdjustmentDetail.getTax());
                        // The adjustment total uses the detail's amount, not a discount amount as
                        // the purchase path does.
                        editingStockAdjustment.setTotalAmount(editingStockAdjustmentDetail.getAmount());

                        // As with purchases, the completion closes and notifies whatever the
                        // success flag says.
                        dataManager.registerStockAdjustment(editingStockAdjustment, editingStockAdjustmentDetail, new DataManager.OnCompleteListener(StockEditFragment.this) {
                            @Override
                            public void onComplete(boolean success, Object result, Throwable e) {
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingProgressFragment.hide();

                                                dismiss();
                                                if (mListener != null) {
                                                    mListener.onEditingStockRegistered();
                                                }
                                            }
                                        }
                                );
                            }
                        });
                        break;

                    // Looks up any stocktaking detail already stored for this date and product; a
                    // failed lookup hides the loading indicator and shows the error message in a
                    // popup.
                    case Stocktaking:
                        dataManager.fetchStocktakingDetailWhereProduct(mStockDate, productId,
                                new DataManager.OnCompleteListener<StocktakingDetail>(StockEditFragment.this) {
                                    @Override
                                    public void onComplete(boolean success, StocktakingDetail result, Throwable e) {
                                        if (!success) {
                                            LoadingProgressFragment.hide();
                                            PopupAlertDialogFragment.newInstance("\u68da\u5378\u30c7\u30fc\u30bf\u306e\u53d6\u5f97\u306b\u5931\u6557", e != null ? e.getMessage() : "")
                                                    .show(getFragmentManager());
                                            return;
                                        }
                                        //棚卸の日時は14:59:59に固定する
                                        Calendar calendar = Calendar.getInstance();
                                        // Only the hour, minute and second are replaced, so the
                                        // milliseconds of mStockDate remain; e.g. a day picked at
                                        // 16:42:05 becomes that day at 14:59:59.
                                        calendar.setTime(mStockDate);
                                        calendar.set(Calendar.MINUTE, 59);
                                        calendar.set(Calendar.SECOND, 59);
                                        calendar.set(Calendar.HOUR_OF_DAY, 14);

                                        editingStocktakingDetail = result;
                                        // With no stored detail, a new one is made from the
                                        // product. A date before the cutoff sets the eight percent
                                        // rate on the Product held by mCurrentStockInfo itself
                                        // before the detail is created.
                                        if (editingStocktakingDetail == null ) {
                                            Product product = mCurrentStockInfo.getProduct();
                                            if (DateUtils.toDate("2019/10/01").compareTo(calendar.getTime()) > 0) {
                                                product.setTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                                            }
                                            editingStocktakingDetail = dataManager.getLocalDataManager()
                                                    .newStocktakingDetailWithProduct(product);

                                        }

                                        editingStocktakingDetail.setDate(calendar.getTime());
                                        editingStocktakingDetail.setQuantity(selectedNum);
                                        // A stocktaking count is valued at the product price; tax
                                        // and amount are then derived in that order.
                                        editingStocktakingDetail.setUnitCost(editingStocktakingDetail.getProductPrice());

                                        editingStocktakingDetail.calculateTax();
                                        editingStocktakingDetail.calculateAmount();

                                        dataManager.registerStocktaking(editingStocktakingDetail, new DataManager.OnCompleteListener(StockEditFragment.this) {
                                            @Override
                                            public void onComplete(boolean success, Object result, Throwable e) {
                                                mainHandler.post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                LoadingProgressFragment.hide();

                                                                // If the edited record differs from the one just
                                                                // saved, e.g. the date was moved onto a day that
                                                                // already had a count, the old record is deleted and
                                                                // that deletion finishes the dialog; otherwise it
                                                                // finishes here.
                                                                if (mDealings != null && !mDealings.getId().equals(editingStocktakingDetail.getId())) {
                                                                    StocktakingDetail stocktakingDetailOld = (StocktakingDetail) mDealings;
                                                                    deleteStocktakingDetail(stocktakingDetailOld);
                                                                } else {
                                                                    dismiss();
                                                                    if (mListener != null) {
                                                                        mListener.onEditingStockRegistered();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );
                                            }
                                        });

                                    }
                                });
                        break;
                }
            } else if (v == mCancleButton) {
                dismiss();
            }
        }
    };

    /**
     * Shows the loading indicator again, deletes the given detail, and then hides it, dismisses
     * and notifies the listener whether or not the delete succeeded.
     */
    private void deleteStocktakingDetail(StocktakingDetail stocktakingDetail) {
        LoadingProgressFragment.show(getActivity().getSupportFragmentManager());

        dataManager.deleteStocktakingDetail(stocktakingDetail, new DataManager.OnCompleteListener<Object>(this) {
            @Override
            public void onComplete(boolean success, Object result, Throwable e) {

                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {

                                LoadingProgressFragment.hide();

                                dismiss();
                                if (mListener != null) {
                                    mListener.onEditingStockRegistered();
                                }
                            }
                        }
                );

            }
        });
    }

    /**
     * Reached only when an existing dealing would be saved with zero quantity: it hides the
     * indicator shown by register and opens a confirmation popup that reports back to
     * onAlertButtonClick; nothing is saved on this path.
     */
    private void finishEditingAndCancleDealing() {
        LoadingProgressFragment.hide();
        PopupAlertDialogFragment.newInstance("\u500b\u6570\u304c0\u3067\u3059", "\u500b\u6570\u30920\u3067\u767b\u9332\u3059\u308b\u3068\u3001\u53d6\u5f15\u5c65\u6b74\u306e\u30ad\u30e3\u30f3\u30bb\u30eb\u306e\u307f\u3092\u5b9f\u884c\u3057\u307e\u3059\u3002\n\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f", this)
                .show(getFragmentManager());

    }
    /**
     * Only the positive button acts: it closes the dialog and notifies the listener without
     * saving. Other buttons leave the dialog open, and the tag is ignored.
     */
    @Override
    public void onAlertButtonClick(int alertButton, int tag) {
        if (alertButton == Dialog.BUTTON_POSITIVE) {
            dismiss();
            if (mListener != null) {
                mListener.onEditingStockRegistered();
            }
        }
    }

    /**
     * Renders mStockDate with DateUtils.stringWithFormat using a pattern built around yyyy, MM and
     * dd.
     */
    private void refreshDateTextView() {
        mDateTextView.setText(DateUtils.stringWithFormat(mStockDate, "yyyy\u5e74MM\u6708dd\u65e5"));
    }

    /**
     * Keyboard callback, called for intermediate edits and for Done. Outside edit mode, a Done
     * with zero becomes one for every kind except stocktaking, where zero is a valid count. The
     * field shows the integer part, and the keyboard closes only on Done.
     */
    @Override
    public void doneNumberKeybaordEditing(EditText sender, BigDecimal result, boolean doneKeyPress) {
        if (!mEditFlag && doneKeyPress) {
            if (result.intValue() == 0) {
                if (mStockMenuKind == StockManagementMenuFragment.StockManageMenuKind.Stocktaking) {

                } else {
                    result = new BigDecimal(BigInteger.ONE);
                }
            }
        }
        String quantity = String.valueOf(result.intValue());
        mQuantityEditText.setText(quantity);
        selectedNum = result;
        if (doneKeyPress) {
            mNumberKeyboardFragment.dismiss();
        }
    }


    /**
     * Implemented by the target fragment; it is called after a save, a delete or a confirmed zero
     * quantity closes the dialog, but not on cancel.
     */
    public interface StockEditFragmentListener {
        void onEditingStockRegistered();
    }

    /**
     * Caption label whose text the product callback switches when an existing dealing is edited.
     */
    TextView mStockSupplierTitleTextView;
}
