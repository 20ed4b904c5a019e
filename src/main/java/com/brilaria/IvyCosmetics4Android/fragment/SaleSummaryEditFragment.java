/*
 * Runs the checkout summary screen for one sale. It receives an unmanaged Sale and its detail
 * lines, recomputes each line's rate and tax and the receipt totals whenever the position,
 * discount rate or payment method changes, and finally sends the sale through DataManager.
 * Spinners, the shared number keyboard, buttons and popup dialogs all write into the shared
 * mReceipt, mSale and payment fields, and updateAccountingDisplay and refreshPaymentDisplay then
 * redraw the amounts. The discount text and spinner position are kept in the "Data" preferences
 * file across pauses and cleared once the sale is sent. PayPal goes through create, retrieve and
 * execute calls on PaymentManager, with answers returning through onActivityResult and dialog
 * callbacks before registerSale runs.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.SaleSummaryPaymentListViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.APIException;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.EventfulSpinner;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.condition.LoginCondition;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.PaymentManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductPurchasePrice;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.brilaria.IvyCosmetics4Android.printer.PrinterManager;
import com.brilaria.IvyCosmetics4Android.result.LoginResult;

import io.realm.Realm;
import io.realm.RealmList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the listener interfaces of the keyboard, dialogs and toolbar it uses, so their
 * callbacks come back to this instance and act on its shared receipt, sale and payment state.
 */
public class SaleSummaryEditFragment extends FragmentBase
        implements  NumberKeyboardFragment.NumberKeyboardListener,
                    SaleSummaryPaymentListViewAdapter.SaleSummaryPaymentListViewAdapterListener,
                    PopupAlertDialogFragment.PopupAlertDialogButtonClickListener,
                    SaleSummaryConfirmDialogFragment.SaleSummaryConfirmDialogFragmentListener,
                    SalePaymentCompletionDialogFragment.SalePaymentCompletionDialogFragmentListener,
                    PaypalConfirmDialogFragment.PaypalConfirmClickListener,
                    ActivityBase.ToolBarItemClickListener,
                    PaymentMethodDialogFragment.PaymentMethodClickListener {

    /**
     * These bundle keys serve both the creation arguments and onSaveInstanceState, so onCreate can
     * read from either bundle with the same code.
     */
    private static final String ARGUS_IS_KEEP = "ARGUS_IS_KEEP";
    private static final String ARGUS_IS_LIGUIDATE_ADDING = "ARGUS_IS_LIGUIDATE_ADDING";
    private static final String ARGUS_SALE_UN_MANAGED_OBJECT = "ARGUS_SALE_UN_MANAGED_OBJECT";
    private static final String ARGUS_SALE_DETAILS_ARRAY_LIST_UN_MANAGED_OBJECT = "ARGUS_SALE_DETAILS_ARRAY_LIST_UN_MANAGED_OBJECT";
    /**
     * Present only in saved state: holds mPayable, the customer's payable from before this screen
     * changed it.
     */
    private static final String SAVED_PAYABLE = "SAVED_PAYABLE";

    /**
     * Implemented by the target fragment passed to newInstance. It is called when the completion
     * dialog's done button is tapped, and from onResume when mPopbackFlag is set.
     */
    public interface SaleSummaryEditFragmentListener {
        void onSalePaymentCompleteRegister();
    }

    /**
     * The ordinal is stored as the tag of the EditText being edited, so doneNumberKeybaordEditing
     * can tell whether the shared keyboard was editing the discount rate or the cash amount.
     */
    private enum EditTextInputType {

        Discount,
        Cash;

        /**
         * Maps a stored ordinal back to its constant. Only 0 and 1 are valid; any other value
         * throws ArrayIndexOutOfBoundsException.
         */
        public static EditTextInputType findRaw(int raw) {
            return EditTextInputType.values()[raw];
        }
    }

    /**
     * Default for int reads from SharedPreferences; it means no position index or payment index
     * has been saved.
     */
    private static final int NODATA = -1;
    /**
     * Customer id that marks a guest sale. Guest sales show the guest view instead of the name and
     * position spinner, and they may not be left with an unpaid balance.
     */
    public static final String GUEST_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Result code that onActivityResult handles by clearing the PayPal payment amount and both
     * PayPal ids.
     */
    public static final int PAYPAL_CANCEL_RESULT_CODE = 9001;
    /**
     * Tags passed to PopupAlertDialogFragment. onAlertButtonClick switches on them to route each
     * button press, so each value must stay distinct from the others.
     */
    private static final int KEEP_DEACTIVATE_ALERT_TAG = 104;
    private static final int KEEP_CONFIRMAMTION_ALERT_TAG = 105;
    private static final int ORICO_PAYMENT_CHECK_ALERT_TAG = 107;
    private static final int OVERPAID_ALERT_TAG = 108;
    private static final int NOT_PAYMENT_ALERT_TAG = 109;
    private static final int BANK_TRANSFER_PAYMENT_CHECK_ALERT_TAG = 113;
    private static final int BANK_TRANSFER_ALERT_TAG = 114;
    private static final int PAYPAY_CANCLE_PAYEMNT_ALERT_TAG = 101;
    private static final int REGISTER_CUSTOMER_ALERT_TAG = 103;
    private static final int PAYPAL_ALERT_TAG = 110;
    private static final int NEED_SET_EMAIL_FOR_PAYPAL_TAG = 111;
    private static final int NEED_AUTHENTICATE_PAYPAL_TAG = 112;

    private View mGuestGroupView;
    private Button mKeepButton;
    /**
     * When true, onCreate moves the customer's payable into the receipt's current payable and sets
     * it to zero. The back action restores it, and registerSale and paypalAcknowledgment truncate
     * the payable to whole units.
     */
    private boolean mIsLiguidateAdding;
    private EditText mEditTextCash;
    private LinearLayout mSpinnerlayout;
    private RelativeLayout mCashLayout;
    private RelativeLayout mCardLayout;
    private TextView mHyphenText;
    private TextView mCustomerNameTextView;
    private ImageView mTriangle;
    /**
     * Selected payment index, in the order of paymentList: 0 cash, 1 Orico, 2 PayPal, 3 bank
     * transfer. changePayment, setPaymentState, the keyboard handler and the register button all
     * branch on these values.
     */
    private int payment;
    /**
     * Current member. onResume replaces it with an unmanaged copy so its email and PayPal
     * permission can still be read after the realm is closed.
     */
    private Member mMemberManagedObject;
    private Customer.PositionCode mCurrentPostionCode;
    /**
     * Positions at or below the current member's position. The index lines up with
     * mPostionCodeShortTitles, and so with the position spinner's items.
     */
    private List<Customer.PositionCode> mLowerPositionCodes;
    private List<String> mPostionCodeShortTitles;
    private EditText mDiscountRateEditText;
    private NumberKeyboardFragment mNumberKeyboardFragment;
    private TextView mExcludingTaxAmountTextView;
    private TextView mDiscountAmountTextView;
    private TextView mTaxTextView;
    private TextView mCardAmountTextView;
    private TextView mTotalAmountTextView;
    private TextView mPaymentEditText;
    private TextView mPostionEditText;
    private TextView mPaymentAmountTextView;
    private TextView mBalanceAmountTextView;
    private ImageView mPaymentImage;
    private View mCustomerInfoGroupView;
    private TextView mBalanceAmountTitleTextView;
    private EventfulSpinner mPaymentSpinner;
    private Button mCardInfoButton;
    /**
     * The discount as a fraction of the shown percentage; for example, the text 80 becomes 0.80.
     * It is applied as the sale rate to products whose valuation type is not A, B or C.
     */
    private BigDecimal mCurrentDiscountRate;
    private Button mRegisterSaleButton;
    private SaleSummaryPaymentListViewAdapter mPaymentListViewAdapter;
    private Sale mSale;
    /**
     * Detail lines in argument order, each with its row index and the sale id set in onCreate.
     * registerSale puts them on mSale.
     */
    private RealmList<SaleDetail> mSaleDetailArrayList;
    /**
     * Receipts already stored for this sale. registerSale appends the new mReceipt to this list
     * before setting it on the sale.
     */
    private RealmList<Receipt> mReceiptArrayList;
    /**
     * Set when result code 9000 arrives. onResume then notifies the listener, pops this fragment
     * and clears the flag.
     */
    private Boolean mPopbackFlag;
    /**
     * Set when result code 1061 arrives. onResume then opens the acknowledgment screen with the
     * stored mUrl, mId and mMessage and the type "DONE".
     */
    private Boolean mShowSaleSammaryConfirmDialog;
    /**
     * The customer's payable as received, captured before the liquidate branch zeroes it.
     * setOverpaid and registerSale treat it as the overpaid amount that can be drawn on.
     */
    private BigDecimal mPayable;
    /**
     * True when not liquidate adding and the payable is at least 1 after truncation to int. It
     * turns cash and bank transfer into draws against mPayable.
     */
    private boolean mOverpaid = false;
    /**
     * Lets setOverpaid show its informational dialog only on its first call in this fragment
     * instance.
     */
    private boolean OverpaidAlert = true;
    /**
     * The receipt being built. Payment amounts, tax buckets and the payment type are kept here,
     * and registerSale appends it to the sale's receipts.
     */
    private Receipt mReceipt;
    private SaleSummaryConfirmDialogFragment mSaleSummaryConfirmDialogFragment;
    private SalePaymentCompletionDialogFragment mSalePaymentCompletionDialogFragment;
    private PopupAlertDialogFragment mPopupAlertDialogFragment;
    private Boolean mIsQrCodeSettlement = false;
    private Customer mCustomerInfo;
    private Boolean mIsKeep;
    private View view;
    private EventfulSpinner mPostionSpinner;
    private PaypalConfirmDialogFragment mPaypalConfirmDialogFragment;
    private String mSaveUrl;
    /**
     * When both ids are non-null, onSaleSummaryConfirmButtonClick executes the PayPal payment
     * before registering. The PayPal cancel result sets both back to null.
     */
    private String mPaymentId;
    private String mPayerId;

    /**
     * Guards for the asynchronous PayPal callbacks. Each flag is set before its request, and the
     * first callback that runs clears it, so a later callback returns without acting.
     */
    private Boolean mPaypalPaymentStart;
    private Boolean mRetriecePayPalPaymentStart;
    private PaymentMethodDialogFragment mPaymentMethodDialogFragment;

    private SaleSummaryEditFragmentListener mListener;
    /**
     * Customer status and position code as received. registerSale writes them back when the status
     * is not 0, replacing any position chosen on this screen.
     */
    private int mCustomerStatus = 0;
    private String mMemberPositionCode = "";

    /**
     * Values from the last PayPal creation. onResume uses them to open the acknowledgment screen
     * after result 1061.
     */
    private String mUrl = null;
    private String mMessage =null;
    private String mId = null;
    /**
     * Reused lists that carry the rounded details and the existing receipts as intent extras to
     * the acknowledgment screen.
     */
    private ArrayList<SaleDetail> mSendSaleDetailList;
    private ArrayList<Receipt> mSendReceiptList;


    /**
     * Packs the sale and its details into arguments. The optional target fragment becomes
     * mListener in onCreate, which is why T must be both a FragmentBase and a
     * SaleSummaryEditFragmentListener.
     */
    public static <T extends FragmentBase & SaleSummaryEditFragmentListener> SaleSummaryEditFragment newInstance(Sale sale, ArrayList<SaleDetail> saleDetailsArrayList, boolean isLiguidateAdding, boolean isKeep, T fragment) {

        SaleSummaryEditFragment result = new SaleSummaryEditFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUS_SALE_UN_MANAGED_OBJECT, sale);
        arguments.putSerializable(ARGUS_SALE_DETAILS_ARRAY_LIST_UN_MANAGED_OBJECT, saleDetailsArrayList);
        arguments.putBoolean(ARGUS_IS_LIGUIDATE_ADDING, isLiguidateAdding);
        arguments.putBoolean(ARGUS_IS_KEEP, isKeep);


        result.setArguments(arguments);
        if (fragment != null) {
            result.setTargetFragment(fragment, 0);
        }
        return result;
    }

    /**
     * Labels for the payment spinner. A label's position in this list is the payment index used by
     * changePayment, setPaymentState and the register button, so the order must not change.
     */
    public List<String> paymentList() {
        List<String> paymentList = new ArrayList<>();
        paymentList.add(" 現　金");
        paymentList.add(" オリコ");
        paymentList.add(" PayPal");
        paymentList.add("振　込");
        return paymentList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The cast relies on the type bound of newInstance; without a target, mListener stays null
        // and the completion callbacks are skipped.
        if( getTargetFragment() != null ){
            this.mListener = (SaleSummaryEditFragmentListener)getTargetFragment();
        }

        // The arguments are emptied at pause, so a recreated fragment reads the inputs it saved,
        // with the customer's payable as it was before this fragment changed it.
        Bundle inputs = savedInstanceState != null ? savedInstanceState : this.getArguments();
        this.mSale = (Sale)inputs.getSerializable(ARGUS_SALE_UN_MANAGED_OBJECT);
        // The saved payable is the value from before the liquidate branch zeroed it. Restoring it
        // lets the branch below run again on recreation with the same result as the first time.
        if (savedInstanceState != null) {
            this.mSale.getCustomer().setPayable((BigDecimal) savedInstanceState.getSerializable(SAVED_PAYABLE));
        }
        // Captured before the liquidate branch, so mPayable keeps the original amount even when
        // the customer's payable becomes zero.
        this.mPayable = this.mSale.getCustomer().getPayable();
        this.mCustomerStatus = this.mSale.getCustomer().getStatus();
        this.mMemberPositionCode = this.mSale.getCustomer().getMemberPositionCode();

        ArrayList<SaleDetail> saleDetailsArrayList = (ArrayList<SaleDetail>)inputs.getSerializable(ARGUS_SALE_DETAILS_ARRAY_LIST_UN_MANAGED_OBJECT);
        this.mSaleDetailArrayList = new RealmList<SaleDetail>();

        // Totals the integer part of each line's quantity for the receipt; for example, quantities
        // 1.5 and 2 give 1 + 2 = 3. Each detail also gets its row index and the sale id.
        int TotalQuantity = 0;
        for (int i = 0; i < saleDetailsArrayList.size(); i++) {
            SaleDetail detail = saleDetailsArrayList.get(i);
            detail.setRowIndex(i);
            detail.setSaleId(this.mSale.getId());

            this.mSaleDetailArrayList.add(detail);

            TotalQuantity += detail.getQuantity().intValue();
        }

        // Loads the receipts already stored under this sale id. A fresh receipt is then created to
        // hold this checkout's amounts.
        this.mReceiptArrayList = this.getDataManager().getLocalDataManager().fetchReceipt(this.mSale.getId());
        this.mReceipt = this.getDataManager().getLocalDataManager().newReceipt();
        this.mReceipt.setTotalQuantity(TotalQuantity);
        this.mIsLiguidateAdding = inputs.getBoolean(ARGUS_IS_LIGUIDATE_ADDING);
        // p truncates the payable toward zero. A payable of 0.5 gives 0 and does not mark the sale
        // overpaid, while 1200 gives 1200 and does.
        int p = this.mSale.getCustomer().getPayable().intValue();
        // Liquidate adding carries the payable onto the receipt's current payable, which
        // updateAccountingDisplay adds to the sale total, and then zeroes the customer's payable.
        if( this.mIsLiguidateAdding ){
            this.mReceipt.setCurrentPayable(this.mSale.getCustomer().getPayable());
            this.mSale.getCustomer().setPayable(BigDecimal.ZERO);
        } else {
            if( p > 0 ){
                this.mOverpaid = true;
            }
        }

        // The position spinner offers only positions at or below the current member's position,
        // with their short titles in the same order.
        mMemberManagedObject = this.getDataManager().getLocalDataManager().getCurrentMember();
        Customer.PositionCode senderPositionCode;
        senderPositionCode = Customer.PositionCode.positionOfCode(mMemberManagedObject.getPositionCode());
        mLowerPositionCodes = Customer.PositionCode.getLowers(senderPositionCode);
        mPostionCodeShortTitles = Customer.PositionCode.rawTitles(mLowerPositionCodes);

        mPaymentListViewAdapter = new SaleSummaryPaymentListViewAdapter(this);
        // A single keyboard instance is shared by the discount field and the cash field. The tag
        // on each field tells the callback which one was edited.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(this.getFragmentManager(), this);
        // A missing keep flag in the bundle reads as false.
        mIsKeep = inputs.getBoolean(ARGUS_IS_KEEP, false);
        mShowSaleSammaryConfirmDialog = false;
        mPopbackFlag = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.view = inflater.inflate(R.layout.fragment_sale_summary_edit, container, false);
        mCustomerInfoGroupView = view.findViewById(R.id.customer_info_parent_view);
        mGuestGroupView = view.findViewById(R.id.guest_view_group);
        mCustomerNameTextView = (TextView)this.view.findViewById(R.id.customer_name_text_view);
        mPostionSpinner = (EventfulSpinner) this.view.findViewById(R.id.select_position_spinner);
        mPaymentSpinner = (EventfulSpinner) this.view.findViewById(R.id.select_payment_spinner);
        mPostionEditText = (TextView)this.view.findViewById(R.id.text);
        mPaymentEditText = (TextView)this.view.findViewById(R.id.textView);
        mPaymentImage = (ImageView)this.view.findViewById(R.id.payment_image);
        mEditTextCash = (EditText) this.view.findViewById(R.id.editText_cash);
        mDiscountRateEditText = (EditText)this.view.findViewById(R.id.discount_rate_edit_text);
        mExcludingTaxAmountTextView = (TextView)this.view.findViewById(R.id.excluding_tax_amount_text_view);
        mCardAmountTextView = (TextView)this.view.findViewById(R.id.textView_card_amount);
        mDiscountAmountTextView = (TextView)this.view.findViewById(R.id.excluding_tax_discount_amount_text_view);
        mTaxTextView = (TextView)this.view.findViewById(R.id.tax_text_view);
        mTotalAmountTextView = (TextView)this.view.findViewById(R.id.total_amount_text_view);
        mPaymentAmountTextView = (TextView)this.view.findViewById(R.id.payment_amount_text_view);
        mBalanceAmountTitleTextView = (TextView)this.view.findViewById(R.id.balance_title_text_view);
        mBalanceAmountTextView = (TextView)this.view.findViewById(R.id.balance_text_view);
        mRegisterSaleButton = (Button)this.view.findViewById(R.id.register_sale_button);
        mKeepButton = (Button)this.view.findViewById(R.id.keep_button);
        mTriangle = (ImageView)this.view.findViewById(R.id.triangle);
        mHyphenText = (TextView)this.view.findViewById(R.id._text);
        mSpinnerlayout = (LinearLayout)this.view.findViewById(R.id.spinner_layout);
        mCashLayout = (RelativeLayout)this.view.findViewById(R.id.cash_layout);
        mCardLayout = (RelativeLayout)this.view.findViewById(R.id.card_layout);

        // Must run after all views are looked up, because it binds both spinners and draws the
        // first totals and balance.
        this.refreshCustomerInfoView();
        mRegisterSaleButton.setOnClickListener(this.buttonClickListener);
        mKeepButton.setOnClickListener(this.buttonClickListener);
        mGuestGroupView.setOnClickListener(this.buttonClickListener);

        // The Discount ordinal tag is what doneNumberKeybaordEditing switches on; the cash field
        // gets its Cash tag in onCashEditTextFocusChange.
        mDiscountRateEditText.setTag(EditTextInputType.Discount.ordinal());
        mDiscountRateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the system keyboard so the number keyboard fragment is the only input used
                // for the discount.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The discount is capped at 100 percent and has no minimum; the focus handler
                // below applies the same limits and also hides the sign keys.
                mNumberKeyboardFragment.setMaxValue(100);
                mNumberKeyboardFragment.setMaxSetFlag(true);
                mNumberKeyboardFragment.setMinSetFlag(false);
                mNumberKeyboardFragment.requestFocusEditText((EditText)v, true);
            }
        });
        mDiscountRateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if( hasFocus ) {
                    mNumberKeyboardFragment.setMaxValue(100);
                    mNumberKeyboardFragment.setMaxSetFlag(true);
                    mNumberKeyboardFragment.setMinSetFlag(false);
                    mNumberKeyboardFragment.hideNegativePlusView(true);
                    mNumberKeyboardFragment.requestFocusEditText((EditText) v, true);
                }
            }
        });

        // A click makes the cash field focusable, focuses it and opens the number keyboard in Cash
        // mode, without showing the system keyboard.
        mEditTextCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                onCashEditTextFocusChange((EditText)v);
            }
        });
        mEditTextCash.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    onCashEditTextFocusChange((EditText)v);
                }
            }
        });


        mCardInfoButton = (Button)this.view.findViewById(R.id.button_card_info);
        mCardInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardInfoButtonClick();
            }
        });
        // 戻るキーはツールバー左ボタンと同じ処理にする
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Routes the back key to the same handling as the toolbar's left item, which restores a
        // liquidated payable before popping.
        view.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode,KeyEvent event){
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                    onToolBarLeftItemClick();
                    return true;
                }
                return false;
            }

        });


        // In keep mode the toolbar gets a title and a back item, and the keep button is greyed and
        // disabled.
        if (mIsKeep) {
            SubActivity activity = (SubActivity)this.getActivity();

            activity.setToolBarTitle(this.getToolBarTitle(activity));
            activity.showToolbarLeftItem(true);

            activity.setToolBarLeftItem(ResourcesCompat.getDrawable(this.getResources(), R.drawable.back_button, null));

            mKeepButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), R.drawable.common_heavy_gray_button, null));
            mKeepButton.setEnabled(false);
        }
        // When both the sale total and the carried payable truncate to 0, there is nothing to pay,
        // so the payment spinner is disabled and greyed.
        if ((mSale.getTotalAmount()).intValue() == 0 && (mReceipt.getCurrentPayable()).intValue() == 0 ) {
            mPaymentSpinner.setEnabled(false);
            mPaymentSpinner.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.common_heavy_gray_button));
        } else {
            mPaymentSpinner.setEnabled(true);
            mPaymentSpinner.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.common_sea_blue_button));
        }

        return this.view;
    }

    /**
     * Shows either the guest group or the customer name and position controls, rebinds both
     * spinners, then sets the position and discount and recalculates. It runs at view creation and
     * again when a customer is picked through result 1041.
     */
    private void refreshCustomerInfoView() {
        final boolean guestFlg = mSale.getCustomer().getId().equals(GUEST_ID);
        int visible = guestFlg ? View.VISIBLE : View.GONE;
        mGuestGroupView.setVisibility(visible);

        int gone = guestFlg ? View.GONE : View.VISIBLE;
        mCustomerNameTextView.setVisibility(gone);
        mCustomerNameTextView.setText(mSale.getCustomer().getName());

        mPostionSpinner.setVisibility(gone);
        mTriangle.setVisibility(gone);
        mPostionEditText.setVisibility(gone);

        mSpinnerlayout.setEnabled(!guestFlg);

        mHyphenText.setVisibility(visible);
        // The position can be changed only for customers whose status is 0.
        mPostionSpinner.setEnabled(mSale.getCustomer().getStatus() == 0);


        FragmentActivity activity = this.getActivity();


        // Both spinners share spinnerItemSelectedListener, which tells them apart by view id.
        ArrayAdapter<String> paymentSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.payment_spinner_textview_item, this.paymentList());
        paymentSpinnerAdapter.setDropDownViewResource(R.layout.spinner_position_select);
        mPaymentSpinner.setAdapter(paymentSpinnerAdapter);
        mPaymentSpinner.setOnItemSelectedListener(this.spinnerItemSelectedListener);

        // Preselects the customer's current position. indexOf returns -1 when that position is not
        // among the lower positions.
        if(!guestFlg){
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.postion_spinner_textview_item, mPostionCodeShortTitles);
            adapter.setDropDownViewResource(R.layout.spinner_position_select_small);
            mPostionSpinner.setAdapter(adapter);
            mPostionSpinner.setOnItemSelectedListener(this.spinnerItemSelectedListener);

            mCurrentPostionCode = Customer.PositionCode.positionOfCode(mSale.getCustomer().getMemberPositionCode());
            int index = mLowerPositionCodes.indexOf(mCurrentPostionCode);
            mPostionSpinner.setSelection(index);
        } else {
            // A guest takes the position for code "000" and a full rate of 1.00, shown as 100. The
            // call below then replaces this rate with a saved override or the position's own rate.
            mCurrentPostionCode = Customer.PositionCode.positionOfCode("000");
            mCurrentDiscountRate = new BigDecimal("1.00");
            mDiscountRateEditText.setText("100");
            this.updateAccountingDisplay();
            this.refreshPaymentDisplay();
        }
        // Applies the rate for the chosen position and recomputes totals and balance for both
        // guest and member.
        this.refreshDiscountRateByPositionCode(mCurrentPostionCode);

    }

    /**
     * Stores the discount text and the customer id in the "Data" preferences.
     * refreshDiscountRateByPositionCode reads RateOver back to restore the rate.
     */
    public void saveRateOver(String rateOver, String customerId) {
        SharedPreferences.Editor editor = this.getPreferencesData().edit();
        editor.putString("RateOver", rateOver);
        editor.putString("CustomerId", customerId);
        editor.apply();
    }


    /**
     * "Data" holds RateOver, CustomerId and the position spinner's Position index.
     */
    public SharedPreferences getPreferencesData() {
        SharedPreferences data = this.getActivity().getSharedPreferences("Data", Context.MODE_PRIVATE);
        return data;
    }

    public SharedPreferences getPaymentData() {
        SharedPreferences data = this.getActivity().getSharedPreferences("PaymentData", Context.MODE_PRIVATE);
        return data;
    }

    /**
     * Clears the whole "Data" file, including the saved Position index, not only RateOver. commit
     * writes the change synchronously.
     */
    public void deleteRateOver() {
        SharedPreferences datum = this.getPreferencesData();
        SharedPreferences.Editor editor = datum.edit();
        editor.clear();
        editor.commit();

    }

    /**
     * Clears the whole "PaymentData" file, so the payment spinner falls back to the position it
     * reports.
     */
    public void deletePaymentData() {
        SharedPreferences datum = this.getPaymentData();
        SharedPreferences.Editor editor = datum.edit();
        editor.clear();
        editor.commit();

    }


    @Override
    public void onResume() {
        super.onResume();

        // Replaces the member with an unmanaged copy, so its fields stay readable after the realm
        // is closed in the finally block.
        Member member = this.getDataManager().getLocalDataManager().getCurrentMember();
        Realm realm = this.getDataManager().getLocalDataManager().currentRealm();
        try {
            this.mMemberManagedObject = realm.copyFromRealm(member);
        } finally {
            realm.close();
        }


        // Popping the back stack runs here, while the fragment is resumed, after onActivityResult
        // has only set the flag.
        if( this.mPopbackFlag ){
            if (this.mListener != null) {
                this.mListener.onSalePaymentCompleteRegister();
            }

            if( this.getFragmentManager() != null ){
                this.getFragmentManager().popBackStack();
            }
            this.mPopbackFlag = false;

        } else if( this.mShowSaleSammaryConfirmDialog ){
            // The flag is cleared first, so a later resume does not open the acknowledgment screen
            // a second time.
            this.mShowSaleSammaryConfirmDialog = false;
            this.paypalAcknowledgment(mUrl, "DONE",mId,mMessage);
        }
        // Reapplies the current payment method on each resume. This resets the cash text to 0 and
        // zeroes the amounts of the other methods.
        this.changePayment(payment);

    }

    /**
     * The discount text is saved before leaving so refreshDiscountRateByPositionCode can restore
     * it. The arguments are then emptied; onSaveInstanceState keeps the inputs instead.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveRateOver(this.mDiscountRateEditText.getText().toString(), mSale.getCustomer().getId().toString());
        if( this.getArguments() != null ){
            this.getArguments().clear();
        }
    }

    /**
     * Saves the same keys that onCreate reads, plus the original payable. The details are copied
     * into an ArrayList because onCreate casts the value back to ArrayList.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGUS_SALE_UN_MANAGED_OBJECT, this.mSale);
        outState.putSerializable(ARGUS_SALE_DETAILS_ARRAY_LIST_UN_MANAGED_OBJECT, new ArrayList<>(this.mSaleDetailArrayList));
        outState.putBoolean(ARGUS_IS_LIGUIDATE_ADDING, this.mIsLiguidateAdding);
        outState.putBoolean(ARGUS_IS_KEEP, this.mIsKeep);
        outState.putSerializable(SAVED_PAYABLE, this.mPayable);
    }



    //region Manipulation

    private void refreshDiscountRateByPositionCode(Customer.PositionCode positionCode) {

        // A RateOver saved at pause takes priority over the position's rate; for example, "80"
        // gives a rate of 0.8 and shows "80". Without one, the position's rate and text are used
        // and the "Data" file is cleared.
        SharedPreferences datum = this.getPreferencesData();

        if (!datum.getString("RateOver", "").equals("")) {
            double d = Integer.parseInt(datum.getString("RateOver", "") );
            mCurrentDiscountRate = new BigDecimal(d * 0.01);
            mDiscountRateEditText.setText(datum.getString("RateOver", "0"));

        } else {
            // Reads mCurrentPostionCode rather than the parameter; callers set that field before
            // calling.
            mCurrentDiscountRate = mCurrentPostionCode.getDiscountRate();

            mDiscountRateEditText.setText(mCurrentPostionCode.getDiscountRateString());
            deleteRateOver();
        }


        // Writes the chosen position onto the customer, which the type C price lookup in
        // updateAccountingDisplay then reads.
        this.mSale.getCustomer().setMemberPositionCode(positionCode.getCode());
        this.updateAccountingDisplay();
        this.refreshPaymentDisplay();

    }
    //endregion


    //region Display


    private void updateAccountingDisplay() {



        // Rebuilds every total from zero: the five receipt amounts are reset and each line's rate
        // and tax is recomputed and summed, so repeated calls do not accumulate.
        this.mReceipt.setSubtotalAmount(BigDecimal.ZERO);
        this.mReceipt.setAmount8percent(BigDecimal.ZERO);
        this.mReceipt.setAmount10percent(BigDecimal.ZERO);
        this.mReceipt.setTax8percent(BigDecimal.ZERO);
        this.mReceipt.setTax10percent(BigDecimal.ZERO);
        BigDecimal subtotalAmountExcludingTax = BigDecimal.ZERO;
        for (SaleDetail detail: this.mSaleDetailArrayList) {

            //割引価格適用か否かの判定
            if (!detail.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                // The valuation type picks the pricing. A takes the position's Aaid rate, B keeps
                // the line's existing rate, C sets a purchase-price unit cost instead of a rate,
                // and every other type gets the current discount rate.
                switch (detail.getProduct().getValuationType()) {

                    case "A" :
                        detail.setSaleRate(this.mCurrentPostionCode.getAaidRate());
                        break;
                    case "B" :
                        break;
                    case "C" : {
                        // For type C, three positions look up the price under the Office code.
                        // When no purchase price is found, the line's product price becomes the
                        // unit cost.
                        String positionCode = this.mSale.getCustomer().getMemberPositionCode();
                        if (positionCode.equals(Customer.PositionCode.リーダー美容指導.getCode()) ||
                                positionCode.equals(Customer.PositionCode.美容指導.getCode()) ||
                                positionCode.equals(Customer.PositionCode.メンズ.getCode())) {

                            positionCode = Customer.PositionCode.Office.getCode();
                        }
                        // Uses the position currently on the customer, which
                        // refreshDiscountRateByPositionCode keeps in step with the spinner.
                        ProductPurchasePrice productPurchasePrice = this.getDataManager().getLocalDataManager().getProductPurchasePrice(detail.getProductId(), positionCode);
                        if (productPurchasePrice != null) {
                            detail.setUnitCost(productPurchasePrice.getProductPrice());
                        } else {
                            detail.setUnitCost(detail.getProductPrice());
                        }
                        break;
                    }
                    //　その他のvalutationTypeの場合価格計算
                    default:
                        detail.setSaleRate(this.mCurrentDiscountRate);
                }
            } else {
                // Lines with the all-F product id take an other-rate of 1, or the current discount
                // rate when isUsingSaleRate is set, and use calculateOtherTax instead of
                // calculateTax.
                BigDecimal OtherDiscountrate = new BigDecimal(1);
                if (detail.isUsingSaleRate()){
                    OtherDiscountrate = mCurrentDiscountRate;
                }
                detail.setOtherSaleRate(OtherDiscountrate);
            }

            //割引価格、消費税の計算
            if (!detail.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                // The rate and unit cost set above must be in place before the tax is calculated,
                // since the discount amount and tax are derived here.
                detail.calculateTax();
            } else {
                detail.calculateOtherTax();
            }
            // Lines at the eight percent rate add to the 8 percent amount and tax; lines at any
            // other rate add to the 10 percent buckets.
            if (detail.getProductTaxRate().equals(Product.TaxRate.EightPercent.getTaxRate())) {
                BigDecimal BeforeTaxAmount = this.mReceipt.getAmount8percent().add(detail.getDiscountAmount());
                this.mReceipt.setAmount8percent(BeforeTaxAmount);

                BigDecimal TaxAmount = this.mReceipt.getTax8percent().add(detail.getTax());
                this.mReceipt.setTax8percent(TaxAmount);

            } else {
                BigDecimal BeforeTaxAmount = this.mReceipt.getAmount10percent().add(detail.getDiscountAmount());
                this.mReceipt.setAmount10percent(BeforeTaxAmount);
                BigDecimal TaxAmount = this.mReceipt.getTax10percent().add(detail.getTax());
                this.mReceipt.setTax10percent(TaxAmount);
            }

            // The sale's tax and total are overwritten on each pass from the running receipt sums,
            // so they are complete after the last line. The total also includes the current
            // payable carried by liquidate adding.
            this.mSale.setTotalTax(this.mReceipt.getTotalTax());
            this.mSale.setTotalAmount(this.mReceipt.getTotalAmount().add(this.mReceipt.getCurrentPayable()));

            subtotalAmountExcludingTax = subtotalAmountExcludingTax.add(detail.getAmountExcludingTax());
        }
        // The subtotal before tax is set once after the loop, and the receipt's taxes are rounded
        // down before they are shown.
        this.mReceipt.setSubtotalAmount(subtotalAmountExcludingTax);
        this.mReceipt.roundDownTax();


        // Display values are rounded half up and comma-formatted; the stored receipt amounts are
        // not changed by this.
        mExcludingTaxAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getSubtotalAmount())));
        mDiscountAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getTotalDiscountAmount())));
        mTaxTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getTotalTax())));
        mTotalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount())));
    }

    /**
     * A positive balance is shown as the amount still owed. A balance of zero or below is shown as
     * change with its sign flipped; for example, -500 shows 500 under the change title.
     */
    private void refreshPaymentDisplay() {
        mPaymentAmountTextView.setText(NumberUtils.commaNonUnit(this.mReceipt.getTotalPayments()));

        BigDecimal balance = this.mReceipt.getBalance();
        // Balance 0 falls to the change branch and shows 0.
        if (balance.compareTo(BigDecimal.ZERO) > 0) {
            mBalanceAmountTitleTextView.setText("　　残高");
            mBalanceAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(balance)));
        } else {
            mBalanceAmountTitleTextView.setText("　　お釣");
            BigDecimal absBalance = balance.negate();
            mBalanceAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(absBalance)));
        }
    }

    //endregion

    //region Util
    public  void changePostion() {

        // Sets the short position label, then updates the payment: Orico is refilled with the
        // rounded total and recalculated, and overpaid cash or bank transfer redraws its overpaid
        // draw.
        switch (mCurrentPostionCode) {
            case Sale:
                mPostionEditText.setText("販社 ");
                break;
            case リーダー美容指導:
                mPostionEditText.setText("L美容 ");
                break;
            case 美容指導:
                mPostionEditText.setText("美容 ");
                break;
            case メンズ:
                mPostionEditText.setText("メンズ ");
                break;
            case Office:
                mPostionEditText.setText("営業所 ");
                break;
            case BM:
                mPostionEditText.setText("BM ");
                break;
            case IM:
                mPostionEditText.setText("IM ");
                break;
            case Guest:
                mPostionEditText.setText("愛用者 ");
                break;
        }
        // Orico pays the whole rounded total, so its amount follows any change in the total.
        if( payment == 1 ){

            this.mReceipt.setOricoPayments(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount()));
            mEditTextCash.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount())));
            this.updateAccountingDisplay();
            this.refreshPaymentDisplay();

        } else if ( payment == 0 && this.mOverpaid || payment == 3 && this.mOverpaid ){

            this.setOverpaid();
            this.refreshPaymentDisplay();
        }
    }


    /**
     * Resets the cash text to 0, zeroes the amounts of the methods not chosen and shows the
     * matching input layout. setPaymentState reads the payment field, not this parameter, so
     * callers set the field first.
     */
    public void changePayment(int payment) {

        // Starts each method from an empty input. Orico then overwrites this text with the total;
        // the other methods keep 0 until input or an overpaid draw fills it.
        mEditTextCash.setText("0");

        switch (payment){
            case 0:
                this.mReceipt.setOricoPayments(BigDecimal.ZERO);
                this.mReceipt.setPaypalPayments(BigDecimal.ZERO);
                this.mReceipt.setBankTransferPayments(BigDecimal.ZERO);
                mEditTextCash.setEnabled(true);
                mCashLayout.setVisibility(View.VISIBLE);
                mCardLayout.setVisibility(View.GONE);
                mPaymentEditText.setText(" 現　金");
                mPaymentImage.setImageResource(R.drawable.en_accounting);
                break;
            case 1:
                this.mReceipt.setCashPayments(BigDecimal.ZERO);
                this.mReceipt.setPaypalPayments(BigDecimal.ZERO);
                this.mReceipt.setBankTransferPayments(BigDecimal.ZERO);
                this.mReceipt.setOricoPayments(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount()));
                mEditTextCash.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount())));
                mEditTextCash.setEnabled(false);
                mCashLayout.setVisibility(View.VISIBLE);
                mCardLayout.setVisibility(View.GONE);
                mPaymentEditText.setText(" オリコ");
                mPaymentImage.setImageResource(R.drawable.orico_accounting);
                break;
            case 2:
                this.mReceipt.setCashPayments(BigDecimal.ZERO);
                this.mReceipt.setOricoPayments(BigDecimal.ZERO);
                this.mReceipt.setBankTransferPayments(BigDecimal.ZERO);
                // PayPal hides the cash input and shows the card layout. Its amount is set later
                // from the PayPal flow, not from the keyboard.
                mCashLayout.setVisibility(View.GONE);
                mCardLayout.setVisibility(View.VISIBLE);
                mPaymentEditText.setText(" PayPal");
                mPaymentImage.setImageResource(R.drawable.paypal_accounting);
                break;
            case 3:
                this.mReceipt.setCashPayments(BigDecimal.ZERO);
                this.mReceipt.setPaypalPayments(BigDecimal.ZERO);
                this.mReceipt.setOricoPayments(BigDecimal.ZERO);
                mEditTextCash.setEnabled(true);
                mCashLayout.setVisibility(View.VISIBLE);
                mCardLayout.setVisibility(View.GONE);
                mPaymentEditText.setText(" 振　込");
                mPaymentImage.setImageResource(R.drawable.bank_accounting);
                break;
        }

        // Overpaid cash or bank transfer is prefilled from the overpaid amount through
        // setOverpaid.
        if ((this.mOverpaid && payment == 0)||(this.mOverpaid && payment == 3)) {
            this.setOverpaid();
        }
        this.refreshPaymentDisplay();
        this.setPaymentState();
    }

    /**
     * Draws from the overpaid amount toward the total. Payment 0 fills cash, and any other payment
     * fills bank transfer. For example, payable 3000 with total 5000 fills 3000, while payable
     * 8000 with total 5000 fills 5000.
     */
    public void setOverpaid() {
        BigDecimal TotalAmount = this.mReceipt.getTotalAmount();
        String  message;
        // The draw is the smaller of total and mPayable; equal values take the else branch and
        // fill the total.
        if (TotalAmount.compareTo(this.mPayable) > 0) {
            mEditTextCash.setText(NumberUtils.commaNonUnit(this.mPayable));
            if( this.payment == 0 ){
                this.mReceipt.setCashPayments(this.mPayable);
            }else {
                this.mReceipt.setBankTransferPayments(this.mPayable);
            }
            message = this.mPayable + "円の\n過入金があります。\n" + this.mPayable +"円分が\n過入金から差し引かれます。";
        }else {
            mEditTextCash.setText(NumberUtils.commaNonUnit(TotalAmount));
            if( this.payment == 0 ){
                this.mReceipt.setCashPayments(TotalAmount);
            }else {
                this.mReceipt.setBankTransferPayments(TotalAmount);
            }
            message = this.mPayable + "円の\n過入金があります。\n" + TotalAmount +"円が\n過入金から差し引かれます。";
        }
        this.updateAccountingDisplay();



        // The message is built on each call but shown only once per fragment instance.
        if ( OverpaidAlert ) {
            OverpaidAlert = false;
            showOverpaidDialog(message);
        }
    }

    /**
     * Copies the payment index into the receipt's payment type. Values outside 0 to 3 leave the
     * type unchanged.
     */
    void setPaymentState() {
        switch(this.payment) {
            case 0 :
                this.mReceipt.setPaymentType(Receipt.PaymentType.CACH.getValue());
                break;
            case 1:
                this.mReceipt.setPaymentType(Receipt.PaymentType.ORICO.getValue());
                break;
            case 2:
                this.mReceipt.setPaymentType(Receipt.PaymentType.CARD.getValue());
                break;
            case 3:
                this.mReceipt.setPaymentType(Receipt.PaymentType.BANK_TRANSFER.getValue());
                break;
        }
    }





    //endregion


    @Override
    public void doneNumberKeybaordEditing(EditText sender, BigDecimal value, boolean isAllDone) {

        // Both fields must carry an EditTextInputType ordinal as their tag before the keyboard
        // opens, or this cast and lookup fail.
        int tag = (int)sender.getTag();
        switch (EditTextInputType.findRaw(tag)) {
            case Discount: {
                sender.setText(value.toString());
                // value is a percentage; for example, 80 becomes 80 × 0.01 = 0.80.
                mCurrentDiscountRate = value.multiply(new BigDecimal("0.01"));

                // Orico pays the rounded total, so its amount and text are refreshed when the
                // discount changes.
                if( this.payment == 1 ){

                    this.mReceipt.setOricoPayments(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount()));
                    mEditTextCash.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(this.mReceipt.getTotalAmount())));

                }
                // For overpaid cash or bank transfer, setOverpaid recomputes the totals itself and
                // redraws the draw. Otherwise the totals are recomputed here.
                if (this.payment == 0 && this.mOverpaid || this.payment == 3 && this.mOverpaid ) {
                    this.setOverpaid();
                } else {
                    this.updateAccountingDisplay();
                }
                this.refreshPaymentDisplay();

                break;
            }
            case Cash: {
                // The keyboard value becomes the cash payment for payment 0 or the bank transfer
                // payment for payment 3. For Orico and PayPal the value is ignored.
                if( this.payment == 0 ){
                    this.mReceipt.setCashPayments(value);
                    this.mReceipt.setPaymentType(Receipt.PaymentType.CACH.getValue());
                    this.refreshPaymentDisplay();
                } else if( this.payment == 3 )  {
                    this.mReceipt.setBankTransferPayments(value);
                    this.mReceipt.setPaymentType(Receipt.PaymentType.BANK_TRANSFER.getValue());
                    this.refreshPaymentDisplay();
                }
                break;
            }
        }
        // When the keyboard is fully done, it is closed and the customer info hidden at the start
        // of cash editing is shown again.
        if( isAllDone) {
            mNumberKeyboardFragment.dismiss();
            mCustomerInfoGroupView.setVisibility(View.VISIBLE);
        }
        this.setPaymentState();
    }

    /**
     * Hides the customer info, tags the field as Cash and opens the keyboard with no max or min
     * limit and with the sign keys hidden.
     */
    @Override
    public void onCashEditTextFocusChange(EditText editText) {


        mCustomerInfoGroupView.setVisibility(View.GONE);
        editText.setTag(EditTextInputType.Cash.ordinal());
        mNumberKeyboardFragment.setMaxSetFlag(false);
        mNumberKeyboardFragment.setMinSetFlag(false);
        mNumberKeyboardFragment.hideNegativePlusView(true);
        mNumberKeyboardFragment.requestFocusEditText((EditText)editText);
    }

    /**
     * PayPal can start only once the member has an email and PayPal permission. After that, the
     * server's user check and a fresh login must both succeed before the method dialog opens.
     */
    @Override
    public void onCardInfoButtonClick() {
        if (this.mMemberManagedObject.getEmail().isEmpty()) {
            this.showAskEmailSettingForPayPalDialog();
        } else if (!mMemberManagedObject.checkPaypalPermission()) {
            this.showAuthenticatePayPalDialog();
        } else {

            // The loading dialog covers the two chained network calls. Each callback hides it
            // before showing an alert or the next step.
            this.showLoadingDialog();
            this.getDataManager().checkPayPalUser(this.mMemberManagedObject, new DataManager.OnCompleteListener(this) {
                @Override
                public void onComplete(boolean succeeded, Object context, Throwable error) {
                    hideLoadingDialog();

                    // PayPalユーザー確認後、再ログインしてから決済方法の選択へ進む
                    if(error != null) {
                        // The error is cast to APIException, and its code picks the alert: -99999
                        // shows the network message, -6000 the email setting dialog, -1 the
                        // account fetch failure, and any other code the session error.
                        int errorCode = ((APIException)error).errorCode;
                        switch (errorCode){

                            case -99999:
                                showAlert("ネットワークに接続してください。");
                                break;

                            case -6000:
                                showAskEmailSettingForPayPalDialog();
                                break;

                            case -1:
                                showAlert(
                                        "PayPal決済を開始できません",
                                        "アカウント情報の取得に失敗しました。\nログアウトして再ログインを行ってください。"
                                );
                                break;

                            default:
                                showAlert(
                                        "セッションエラー",
                                        "ログアウトして再ログインを行ってください。"
                                );
                        }

                    }else {
                        // Logs in again with the stored login id and password; only a successful
                        // login leads to the method choice.
                        showLoadingDialog();
                        getDataManager().login(getLoginCondition(), new DataManager.OnCompleteListener<LoginResult>(SaleSummaryEditFragment.this) {
                            @Override
                            public void onComplete(final boolean succeeded, final LoginResult context, final Throwable error) {
                                hideLoadingDialog();

                                if (!succeeded) {

                                    showAlert(
                                            "PayPal決済を開始できません",
                                            "ログアウトして再ログインを行ってください。"
                                    );
                                } else {
                                    showHowPayPalDisplayMethodDialog();
                                }
                            }
                        });
                    }



                }
            });
        }
    }


    /**
     * The email setting dialog leads to the same account info screen as the authentication dialog.
     */
    private void onEmailSettingDialogClick(){

        toUserInfoEditFragment();
    }

    /**
     * Opens the account info screen in SubActivity under UserInfoEditFragment.REQUEST_CODE.
     */
    private void toUserInfoEditFragment(){
        // ユーザー情報編集画面へ遷移

        Intent intent = new Intent(getContext(), SubActivity.class);
        intent.putExtra("type", R.id.account_info_drawer_item);
        this.startActivityForResult(intent, UserInfoEditFragment.REQUEST_CODE);

    }

    /**
     * Arms the guard that onPaymentMethodButtonClick's callback checks before acting on the
     * answer.
     */
    private void showHowPayPalDisplayMethodDialog(){
        // PayPal決済の方法を選択するダイアログを表示

        mPaypalPaymentStart = true;
        this.mPaymentMethodDialogFragment = PaymentMethodDialogFragment.newInstance(this, this.mSale.getCustomer());
        this.mPaymentMethodDialogFragment.show(this.getFragmentManager());
    }

    /**
     * Builds the login condition from the login id and password held in LocalDataManager.
     */
    public LoginCondition getLoginCondition() {
        LocalDataManager localDataManger = this.getDataManager().getLocalDataManager();
        LoginCondition condition = new LoginCondition();
        condition.loginId = localDataManger.getCurrentLoginId();
        condition.password = localDataManger.getCurrentLoginPassword();
        return condition;
    }

    /**
     * Creates a PayPal payment for the current balance. The answer is posted to the main thread
     * and used only while the start flag is still set. Choice 1 opens the payment web view; 2 and
     * 3 go straight to the acknowledgment screen as QR_TYPE or MAIL_TYPE.
     */
    @Override
    public void onPaymentMethodButtonClick(final int dialogResult) {

        BigDecimal amount = this.mReceipt.getBalance();
        this.showLoadingDialog();

        this.getDataManager().getPaymentManager().createPayPalPayment(this, dialogResult, amount, this.mSale.getCustomer(), new PaymentManager.OnCompleteListener() {
            @Override
            public void onComplete(final boolean succeeded, final String url, final String paymentId, final String message, final Throwable error) {

                // UI work in the callback is posted to the main looper, because the answer may
                // arrive on another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag here means a second answer, or one arriving after the
                        // flag was reset, is ignored.
                        if( !mPaypalPaymentStart ){
                            return;
                        }
                        mPaypalPaymentStart = false;
                        hideLoadingDialog();
                        if (error != null) {

                            showAlert(
                                "決済処理エラー",
                                "決済処理に失敗しました。"
                            );

                        } else {
                            // Stored for onResume, which reuses them when result 1061 returns from
                            // the web view.
                            mUrl = url;
                            mId = paymentId;
                            mMessage = message;
                            // Only choice 1 expects a result back with the payer id; the other two
                            // hand off directly.
                            switch (dialogResult) {
                                case 1:
                                    Intent intent = new Intent(getContext(), SubActivity.class);
                                    intent.putExtra("type", R.layout.fragment_paypal_payment_webview);
                                    intent.putExtra("ARGUS_PAYMENT_URL", url);
                                    startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
                                    break;
                                case 2:
                                    paypalAcknowledgment(url,"QR_TYPE",paymentId,message);
                                    break;
                                case 3:
                                    paypalAcknowledgment(url,"MAIL_TYPE",paymentId,message);
                                    break;

                            }

                        }
                    }
                });

            }
        });

    }

    /**
     * Prepares the sale as registerSale does, with rounded taxes, an empty original sale id and
     * cleared preferences, then passes sale, receipt, details and existing receipts to the
     * acknowledgment screen. Its result returns to onActivityResult.
     */
    public void paypalAcknowledgment(String url, String paymentType, String paymentId, String message) {

        // Truncates the payable to whole units; for example, 1500.75 becomes 1500.
        if( this.mIsLiguidateAdding ) {
            int p = this.mSale.getCustomer().getPayable().intValue();
            this.mSale.getCustomer().setPayable(NumberUtils.bigDecimal(String.valueOf(p)));
        }
        // The send lists are reused and cleared, so repeated acknowledgments do not pile up
        // entries.
        if (mSendSaleDetailList == null){
            mSendSaleDetailList = new ArrayList<SaleDetail>();
        }else {
            mSendSaleDetailList.clear();
        }

        if (mSendReceiptList == null){
            mSendReceiptList = new ArrayList<Receipt>();
        } else {
            mSendReceiptList.clear();
        }


        // Each detail's tax is rounded down before it is sent, just as registerSale does.
        for (SaleDetail detail: this.mSaleDetailArrayList) {
            detail.roundDownTax();
            mSendSaleDetailList.add(detail);
        }
        this.mSale.roundDownTax();

        // Only the previously stored receipts go in this list; mReceipt travels as its own extra.
        for (Receipt receipt :this.mReceiptArrayList) {
            mSendReceiptList.add(receipt);
        }

        // The original sale id and the saved rate and payment data are cleared before the
        // hand-off, as in registerSale.
        this.mSale.setOriginalSaleId("");
        this.deleteRateOver();
        this.deletePaymentData();

        Intent intent = new Intent(getContext(), SubActivity.class);
        intent.putExtra("type", R.layout.fragment_paypal_acknowledgment_view);
        intent.putExtra("ARGUS_PAYMENT_URL", url);
        intent.putExtra("ARGUS_PAYMENT_TYPE", paymentType);
        intent.putExtra("ARGUS_PAYMENT_ID", paymentId);
        intent.putExtra("ARGUS_PAYMENT_RECEIPT", this.mReceipt);
        intent.putExtra("ARGUS_PAYMENT_SALE", this.mSale);
        intent.putExtra("ARGUS_PAYMENT_RECEIPT_ARRAY", mSendReceiptList);
        intent.putExtra("ARGUS_PAYMENT_SALE_DETAIL_ARRAY", mSendSaleDetailList);
        intent.putExtra("ARGUS_PAYMENT_MESSAGE", message);
        this.startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
    }

    /**
     * In onAlertButtonClick, the negative answer (not stopping) reopens the PayPal confirm dialog
     * with the saved url; the positive answer does nothing further.
     */
    private void showCanclePaymentAlert() {

        PopupAlertDialogFragment.newInstance(
                "PayPal決済中断",
                "PayPal決済を中断します。\n本当によろしいですか？",
                "中断する",
                "中断しない",
                PAYPAY_CANCLE_PAYEMNT_ALERT_TAG,
                this
        ).show(this.getFragmentManager());
    }

    /**
     * Either answer leads to registerSale; only the positive one switches the sale to the matched
     * customer stored by createConfirmationCustomerInfoMassage.
     */
    private void showRegisterCustomerAlert(Customer customerInfo) {

        PopupAlertDialogFragment.newInstance(
                "顧客確認",
                createConfirmationCustomerInfoMassage(customerInfo),
                "上記の顧客とする",
                "ゲストのままにする",
                REGISTER_CUSTOMER_ALERT_TAG,
                this
        ).show(this.getFragmentManager());
    }

    /**
     * The positive answer opens a new sale edit screen in SubActivity, leaving this entry in
     * place.
     */
    public void showKeepConfirmationAlert() {
        PopupAlertDialogFragment.newInstance(
                "保留レジ入力",
                "保留は入力途中のレジ入力を残したまま新規でレジ入力をおこないます",
                "OK",
                "キャンセル",
                KEEP_CONFIRMAMTION_ALERT_TAG,
                this
        ).show(this.getFragmentManager());
    }

    /**
     * The positive answer opens the summary confirm dialog for the current receipt.
     */
    public void showOricoPaymentCheckAlert() {
        PopupAlertDialogFragment.newInstance(
                "登録確認",
                "オリコカードの決済は終わりましたか？\nオリコの決済が終わってから [OK] を押してください。\n[キャンセル] で元の画面に戻ります。",
                "OK",
                "キャンセル",
                ORICO_PAYMENT_CHECK_ALERT_TAG,
                1,
                this
        ).show(this.getFragmentManager());
    }


    /**
     * The positive answer applies the overpaid draw through setOverpaid and redraws the balance.
     */
    public void showOverpaidAlert() {
        PopupAlertDialogFragment.newInstance(
                "警告",
                "会計後、過入金が残り\n未入金が発生するため\n売上登録は行えません。\n過入金を全て割り当てるか\n未入金が発生しないように\nしてください。",
                "過入金から差引く",
                "キャンセル",
                OVERPAID_ALERT_TAG,
                this
        ).show(this.getFragmentManager());
    }
    /**
     * Informational only: it has no tag or listener, so no button callback comes back here.
     */
    public void showOverpaidDialog(String message) {
        PopupAlertDialogFragment.newInstance(
                "過入金がある顧客です",
                message

        ).show(this.getFragmentManager());
    }

    /**
     * The positive answer opens the summary confirm dialog, letting a cash sale register with a
     * balance left.
     */
    public void showBalanceDialog() {

        PopupAlertDialogFragment.newInstance(
                "未入金が発生します。",
                "未入金は「顧客管理」\nから確認できます。",
                "OK",
                "キャンセル",
                NOT_PAYMENT_ALERT_TAG,
                this
        ).show(this.getFragmentManager());
    }

    /**
     * The positive answer opens the summary confirm dialog, as for the unpaid-balance alert.
     */
    public void showBankTransferDialog(){

        PopupAlertDialogFragment.newInstance(
                "登録確認",
                "銀行振り込みは終わりましたか？\n未入金の場合は、「0円」または入金額を入力してください。\n未入金は「顧客管理」から確認できます。",
                "OK",
                "キャンセル",
                BANK_TRANSFER_ALERT_TAG,
                this
        ).show(this.getFragmentManager());
    }

    /**
     * For this tag, onAlertButtonClick opens the account info screen without checking which button
     * was pressed.
     */
    public void showAskEmailSettingForPayPalDialog(){

        PopupAlertDialogFragment.newInstance(
                "PayPal認証",
                "PayPalにご登録頂いているメールアドレスを登録し\nPayPal認証を行なってください。",
                true,
                NEED_SET_EMAIL_FOR_PAYPAL_TAG,
                this
        ).show(this.getFragmentManager());
    }

    /**
     * Like the email dialog, any button press for this tag leads to the account info screen.
     */
    public void showAuthenticatePayPalDialog(){

        PopupAlertDialogFragment.newInstance(
                "PayPal認証",
                "PayPal認証を行なってください。",
                true,
                NEED_AUTHENTICATE_PAYPAL_TAG,
                this
        ).show(this.getFragmentManager());
    }


    /**
     * Also stores the customer in mCustomerInfo, which the positive answer to
     * REGISTER_CUSTOMER_ALERT_TAG applies to the sale.
     */
    public String createConfirmationCustomerInfoMassage(Customer customerInfo) {
        this.mCustomerInfo = customerInfo;
        String address = customerInfo.getAddress2();
        // Address3 is appended after a space only when it is non-null and non-empty.
        if(this.mCustomerInfo.getAddress3() != null && !this.mCustomerInfo.getAddress3().equals("")) {
            address = address + " " + this.mCustomerInfo.getAddress3();
        }
        String resultText = "氏名とメールアドレスが一致す\nる顧客がいます。ゲストを下記\n" +
                "の顧客としますか？\n\n" +
                "氏名 : " + customerInfo.getName() + "\n" +
                "メール : " + customerInfo.getEmail() + "\n" +
                "郵便番号 : " + customerInfo.getPostalCode() + "\n" +
                "都道府県 : " + customerInfo.getPrefecture() + "\n" +
                "住所 : " + customerInfo.getAddress1() + "\n" +
                address;
        return resultText;
    }


    /**
     * Routes each popup's button press by its tag. Most tags act only on the positive button; the
     * PayPal cancel tag acts on the negative one, and the register and PayPal setting tags act on
     * any button.
     */
    @Override
    public void onAlertButtonClick(int buttonType, int tag) {

        switch (tag) {
            // Discarding a kept entry closes the whole activity, and only in keep mode.
            case KEEP_DEACTIVATE_ALERT_TAG:
                if( buttonType == DialogInterface.BUTTON_POSITIVE ) {
                    if (this.mIsKeep) {
                        this.getActivity().finish();
                    }
                }
                break;
            // Starts a fresh sale edit screen while this entry remains on the stack.
            case KEEP_CONFIRMAMTION_ALERT_TAG:
                if( buttonType == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(getContext(), SubActivity.class);
                    intent.putExtra("type", R.layout.fragment_sale_edit);
                    this.startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);
                }
                break;
            // Confirms that the Orico charge is done, then opens the summary confirm dialog.
            case  ORICO_PAYMENT_CHECK_ALERT_TAG:
                if( buttonType == DialogInterface.BUTTON_POSITIVE) {
                    this.mSaleSummaryConfirmDialogFragment = SaleSummaryConfirmDialogFragment.newInstance(this.mReceipt, this);
                    this.mSaleSummaryConfirmDialogFragment.show(this.getFragmentManager());
                }
                break;

            // Both tags apply the overpaid draw. setOverpaid recomputes the totals and
            // refreshPaymentDisplay redraws the balance.
            case BANK_TRANSFER_PAYMENT_CHECK_ALERT_TAG :
            case OVERPAID_ALERT_TAG :
                if( buttonType == DialogInterface.BUTTON_POSITIVE) {
                    this.setOverpaid();
                    this.refreshPaymentDisplay();
                }
                break;
            // Both tags accept a remaining balance and continue to the summary confirm dialog.
            case BANK_TRANSFER_ALERT_TAG :
            case NOT_PAYMENT_ALERT_TAG :
                if( buttonType == DialogInterface.BUTTON_POSITIVE) {
                    this.mSaleSummaryConfirmDialogFragment = SaleSummaryConfirmDialogFragment.newInstance(this.mReceipt, this);
                    this.mSaleSummaryConfirmDialogFragment.show(this.getFragmentManager());

                }
                break;

            // Choosing not to stop reopens the confirm dialog in its first state with the saved
            // url.
            case PAYPAY_CANCLE_PAYEMNT_ALERT_TAG:
                if( buttonType == DialogInterface.BUTTON_NEGATIVE) {
                    this.mPaypalConfirmDialogFragment = PaypalConfirmDialogFragment.newInstance(this.mSaveUrl, this, true);
                    this.mPaypalConfirmDialogFragment.show(this.getFragmentManager());

                }
                break;

            // Registration runs whatever the answer; only the positive answer replaces the guest
            // with the matched customer.
            case REGISTER_CUSTOMER_ALERT_TAG:
                if( buttonType == DialogInterface.BUTTON_POSITIVE) {
                    mSale.setCustomerId(this.mCustomerInfo.getId());
                    mSale.setCustomer(this.mCustomerInfo);

                }

                this.registerSale();
                break;

            // Retries the PayPal start checks from the beginning.
            case PAYPAL_ALERT_TAG:
                this.onCardInfoButtonClick();
                break;
            // Any button sends the member to the account info screen to complete PayPal
            // authentication.
            case NEED_AUTHENTICATE_PAYPAL_TAG:
                this.toUserInfoEditFragment();
                break;
            case NEED_SET_EMAIL_FOR_PAYPAL_TAG:
                this.onEmailSettingDialogClick();
                break;
            default:
                break;
        }
    }

    /**
     * Tag 2 opens the summary confirm dialog, tag 1 retrieves the payment status and locks the
     * payment spinner, and tag 3 asks whether to stop the payment.
     */
    @Override
    public void onPaypalConfirmButtonClick(int tag) {

        if( tag == 2 ){
            this.mSaleSummaryConfirmDialogFragment = SaleSummaryConfirmDialogFragment.newInstance(this.mReceipt, this);
            this.mSaleSummaryConfirmDialogFragment.show(this.getChildFragmentManager());
        } else if( tag == 1 ) {
            this.retrievePayPalPayment();
            mPaymentSpinner.setEnabled(false);
            mPaymentSpinner.setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.common_heavy_gray_button));

        }  else if( tag == 3 ){
            this.showCanclePaymentAlert();
        }


    }

    /**
     * Retrieves the status of mPaymentId. If the payer has consented but the payment is not
     * executed, the balance becomes the PayPal payment, the guest choice is locked and the confirm
     * dialog reopens with false. Otherwise it reopens with true unless QR settlement is set.
     */
    private void retrievePayPalPayment() {
        this.showLoadingDialog();



        // Armed before the request; the first posted callback clears it, so any later one returns
        // early.
        mRetriecePayPalPaymentStart = true;
        this.getDataManager().getPaymentManager().retrievePayPalPayment(this, mPaymentId, new PaymentManager.OnRetrieveCompleteListener() {
            @Override
            public void onComplete(boolean succeeded, final String payerId, final String status, final Customer guestCustomer, Throwable error) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if( !mRetriecePayPalPaymentStart ){
                            return;
                        }

                        mRetriecePayPalPaymentStart = false;
                        hideLoadingDialog();

                        // Only the consented-but-not-executed status records the payer id, which
                        // onSaleSummaryConfirmButtonClick needs to execute the payment.
                        if (PaymentManager.PayPalPaymentStatus.rawOf(status) == PaymentManager.PayPalPaymentStatus.DidConsentNotExecute) {
                            //支払い承認済み・未確定の場合
                            mPayerId = payerId;
                            // Records the balance as it stands before this call as the PayPal
                            // payment and as the adapter's card amount.
                            mPaymentListViewAdapter.setAmountOfCardPayments(mReceipt.getBalance());
                            mReceipt.setPaypalPayments(mReceipt.getBalance());
                            refreshPaymentDisplay();
                            lockCustomerInfoUI();
                            mPaypalConfirmDialogFragment = PaypalConfirmDialogFragment.newInstance(mSaveUrl, SaleSummaryEditFragment.this, false);
                            mPaypalConfirmDialogFragment.show(getChildFragmentManager());
                            // The saved url is cleared after it has been used for the confirm
                            // dialog.
                            mSaveUrl = null;
                        } else {
                            // For any other status, the dialog is shown again unless
                            // mIsQrCodeSettlement is set.
                            if (!mIsQrCodeSettlement) {
                                mPaypalConfirmDialogFragment = PaypalConfirmDialogFragment.newInstance(mSaveUrl, SaleSummaryEditFragment.this, true);
                                mPaypalConfirmDialogFragment.show(getChildFragmentManager());
                            }
                        }
                    }
                });



            }
        });
    }

    /**
     * Only guest sales are locked: the guest view loses its click listener and turns grey, so the
     * customer can no longer be changed after PayPal consent.
     */
    private void lockCustomerInfoUI() {

        boolean guestFlg = mSale.getCustomer().getId().equals(GUEST_ID);
        if( guestFlg ) {
            mGuestGroupView.setOnClickListener(null);
            mGuestGroupView.setBackground(ContextCompat.getDrawable(this.getActivity(),R.drawable.radius_corner_heavy_gray_background_view));
        }
    }

    /**
     * Executes the consented payment, stores the PayPal sale id on the receipt, then retrieves the
     * status. Only an executed payment that returns a customer goes on; a different customer on a
     * guest sale triggers the adoption question, and every other case registers the sale.
     */
    private void executePayPalPayment() {
        this.showLoadingDialog();

        this.getDataManager().getPaymentManager().executePayPalPayment(this, mPaymentId, mPayerId, new PaymentManager.OnCompleteListener() {
            @Override
            public void onComplete(final boolean succeeded, String paymentId, String paypalSaleId, String paymentInformation, Throwable error) {
                Handler mainLooperHandler = new Handler(Looper.getMainLooper());
                if (!succeeded) {
                    mainLooperHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            showAlert("Paypal決済の処理失敗", "Paypal決済の確定処理に失敗しました！\n決済はまだ確定していません!");
                        }
                    });
                }

                // The PayPal sale id is kept on the receipt, so it is sent along with the
                // registered sale.
                mReceipt.setPaypalSaleId(paypalSaleId);
                //paymentId, Executeのステータスを取得
                getDataManager().getPaymentManager().retrievePayPalPayment(SaleSummaryEditFragment.this, paymentId, new PaymentManager.OnRetrieveCompleteListener() {
                    @Override
                    public void onComplete(boolean succeeded, String payerId, String saleStatus, Customer guestCustomerInfo, Throwable error) {
                        if (succeeded) {
                            // Both an executed status and a returned customer are required;
                            // anything else counts as a failure below.
                            if ((PaymentManager.PayPalPaymentStatus.rawOf(saleStatus) == PaymentManager.PayPalPaymentStatus.DidExecute) && guestCustomerInfo != null) {

                                // Adoption is offered only when the sale is a guest and PayPal
                                // reports a different customer; a named customer keeps its own id.
                                if (!mSale.getCustomer().getId().equals(guestCustomerInfo.getId())) {
                                    if (mSale.getCustomer().getId().equals(GUEST_ID)) {
                                        showRegisterCustomerAlert(guestCustomerInfo);
                                    } else {
                                        registerSale();
                                    }
                                } else {
                                    registerSale();
                                }
                            } else {
                                // An unexpected status or a missing customer is treated as a
                                // failure and shows the same alert as a failed execution.
                                succeeded = false;
                            }
                        }
                        // The failure alert is posted to the main thread, because this callback
                        // may run elsewhere.
                        if (!succeeded) {
                            mainLooperHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    showAlert("Paypal決済の処理失敗", "Paypal決済の確定処理に失敗しました！\n決済はまだ確定していません!");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Last step before sending. A remaining balance is refused for a guest. For a customer it is
     * subtracted from the payable; for example, payable 0 with balance 2000 becomes -2000. PayPal
     * is then executed if both ids are known; otherwise the sale registers directly.
     */
    @Override
    public void onSaleSummaryConfirmButtonClick() {

        boolean guestFlg  = this.mSale.getCustomer().getId().equals(GUEST_ID);
        // A balance of exactly 0 skips this block, leaving the payable as it is.
        if (this.mReceipt.getBalance().compareTo(BigDecimal.ZERO) > 0) {
            if (guestFlg) {

                this.mPopupAlertDialogFragment = PopupAlertDialogFragment.newInstance(
                        "未入金額が発生しています",
                        "ゲストに未入金を設定することはできません。\n全額支払っていただくか、新規顧客として登録してください。"
                );
                this.mPopupAlertDialogFragment.show(this.getChildFragmentManager());
                return;
            } else {
                // A negative payable after this step records what the customer still owes from
                // this sale.
                BigDecimal payable = this.mSale.getCustomer().getPayable();
                BigDecimal balance = this.mReceipt.getBalance();
                BigDecimal result = payable.subtract(balance);
                this.mSale.getCustomer().setPayable(result);
            }
        }

        // Both ids come from result 1061 or from the consented-status retrieval, and both are
        // required to execute.
        if (this.mPaymentId != null && this.mPayerId != null) {
            this.executePayPalPayment();

        } else {
            this.registerSale();
        }
    }



    /**
     * Finishes and sends the sale: normalises the date, links the receipt to sale and customer,
     * settles the payable, rounds taxes, appends mReceipt, clears saved preferences and restores
     * the original position for a non-zero status. The completion dialog opens when the answer
     * arrives.
     */
    private void registerSale() {

        this.showLoadingDialog();

        // The same converted date goes to both the sale and the receipt's publish time, so they
        // match.
        Date date = DateUtils.gmtDate(this.mSale.getDate());
        this.mSale.setDate(date);
        this.mReceipt.setPublishedAt(date);

        this.mReceipt.setSaleId(this.mSale.getId());
        this.mReceipt.setCustomerId(this.mSale.getCustomerId());

        // Liquidate adding keeps the payable as whole units. Only overpaid cash or bank transfer
        // goes through the settlement below.
        if( this.mIsLiguidateAdding ) {
            int p = this.mSale.getCustomer().getPayable().intValue();
            this.mSale.getCustomer().setPayable(NumberUtils.bigDecimal(String.valueOf(p)));
        } else if( (this.mOverpaid && this.payment == 0) || (this.mOverpaid && payment == 3)){
            BigDecimal TotalAmount = this.mReceipt.getTotalAmount();
            if (TotalAmount.compareTo(this.mPayable) > 0) {
                if ((this.mReceipt.getBalance()).compareTo(BigDecimal.ZERO) > 0) {
                    this.mSale.getCustomer().setPayable(this.mReceipt.getBalance().negate());
                } else {
                    this.mSale.getCustomer().setPayable(BigDecimal.ZERO);
                }
            } else {
                this.mSale.getCustomer().setPayable(this.mPayable.subtract(TotalAmount));
            }
        }
        // Detail and sale taxes are rounded down just before sending, after all totals have been
        // computed.
        for (SaleDetail detail: this.mSaleDetailArrayList) {
            detail.roundDownTax();
        }
        this.mSale.roundDownTax();


        // The new receipt joins the fetched ones, so the sale carries its earlier receipts as well
        // as this one.
        this.mReceiptArrayList.add(this.mReceipt);
        this.mSale.setReceipts(this.mReceiptArrayList);
        this.mSale.setSaleDetails(mSaleDetailArrayList);


        // Sent with an empty original sale id, and the saved discount and payment choices are
        // cleared for the next sale.
        this.mSale.setOriginalSaleId("");
        this.deleteRateOver();
        this.deletePaymentData();

        // A customer whose status is not 0 is sent with the position and status it arrived with,
        // even if the spinner changed the position on this screen.
        if (this.mCustomerStatus != 0 ) {
            this.mSale.getCustomer().setMemberPositionCode(this.mMemberPositionCode);
            this.mSale.getCustomer().setStatus(this.mCustomerStatus);
        }

        // The answer is handled on the main thread; the completion dialog opens only when the
        // returned sale has at least one receipt.
        this.getDataManager().registerSale(this.mSale, new DataManager.OnCompleteListener<Sale>(this) {
            @Override
            public void onComplete(final boolean succeeded, final Sale sale, final Throwable error) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        // Reads the receipts of the sale returned by the server, not of mSale.
                        if( sale.getReceipts() != null && sale.getReceipts().size() > 0){

                            mSalePaymentCompletionDialogFragment = SalePaymentCompletionDialogFragment.newInstance(sale, sale.getCustomer(), false, false, SaleSummaryEditFragment.this);
                            mSalePaymentCompletionDialogFragment.show(getFragmentManager());

                        }
                    }
                });
            }
        });
    }

    /**
     * Tag 0 finishes: it notifies the listener, then closes the activity in keep mode or pops this
     * fragment. Tags 1, 2 and 3 print the sale in Check, Invoice or Reciept mode and show an alert
     * when printing fails.
     */
    @Override
    public void onSalePaymentCompletionButtonClick(int tag) {

//        完了ボタンをタップで
        if (tag == 0){
            if (this.mListener != null) {
                this.mListener.onSalePaymentCompleteRegister();
            }
            if (this.mIsKeep) {
                this.getActivity().finish();
            } else {
                this.popFragment();

            }
        } else if (tag == 1){
//            領収書印刷
            PrinterManager printer = this.getDataManager().getPrinterManager();
            // A failed print shows the error's title and message from PrinterManager; success
            // shows nothing.
            printer.printReceipt(this.mSale, PrinterManager.ReceiptMode.Check.getId(), new PrinterManager.onCompleteListener() {
                @Override

                public void onComplete(Boolean success, PrinterManager.PrinterManagerError printerManagerError) {
                    if (!success) {
                        showAlert(printerManagerError.getTitle(), printerManagerError.getMessage());
                    }
                }
            });

        } else if (tag == 2){
//            明細書印刷
            PrinterManager printer = this.getDataManager().getPrinterManager();
            printer.printReceipt(this.mSale, PrinterManager.ReceiptMode.Invoice.getId(), new PrinterManager.onCompleteListener() {
                @Override

                public void onComplete(Boolean success, PrinterManager.PrinterManagerError printerManagerError) {
                    if (!success) {
                        showAlert(printerManagerError.getTitle(), printerManagerError.getMessage());
                    }
                }
            });

        } else if (tag == 3) {
//            レシート印刷

            PrinterManager printer = this.getDataManager().getPrinterManager();

            printer.printReceipt(this.mSale, PrinterManager.ReceiptMode.Reciept.getId(), new PrinterManager.onCompleteListener() {
                @Override

                public void onComplete(Boolean success, PrinterManager.PrinterManagerError printerManagerError) {
                    if (!success) {
                        showAlert(printerManagerError.getTitle(), printerManagerError.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Handles only SUB_MAIN_REQUEST_CODE results. 1041 sets a picked customer, 1061 records the
     * PayPal ids and uses the balance as the PayPal payment, the cancel code clears them, and 9000
     * marks the fragment to pop in onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SubActivity.SUB_MAIN_REQUEST_CODE) {
            // data must be non-null for 1041 and 1061, since their extras are read without a null
            // check.
            switch (resultCode) {
                case 1041:
                    // The picked customer arrives as a serialized Customer under
                    // ARGUS_RESULT_CUSTOMER_ID. The view is rebuilt, which also reapplies position
                    // and rate.
                    Bundle bundle = data.getExtras();
                    Customer customer = (Customer)bundle.getSerializable("ARGUS_RESULT_CUSTOMER_ID");
                    mSale.setCustomerId(customer.getId());
                    mSale.setCustomer(customer);
                    this.refreshCustomerInfoView();
                    break;
                // The balance before this call becomes the PayPal payment and the card amount, and
                // the guest choice is locked.
                case 1061: {
                    this.mPaymentId = data.getStringExtra("ARGUS_PAYMENT_ID");
                    this.mPayerId = data.getStringExtra("ARGUS_PAYER_ID");
                    this.mPaymentListViewAdapter.setAmountOfCardPayments(this.mReceipt.getBalance());
                    this.mReceipt.setPaypalPayments(this.mReceipt.getBalance());
                    this.refreshPaymentDisplay();
                    lockCustomerInfoUI();

                    // onResume で決済確認画面へ遷移する
                    mShowSaleSammaryConfirmDialog = true;
                    break;
                }
                // Undoes a PayPal attempt: the PayPal amount is set to 0, and clearing both ids
                // makes confirmation register the sale without executing.
                case SaleSummaryEditFragment.PAYPAL_CANCEL_RESULT_CODE: {
                    this.mReceipt.setPaypalPayments(BigDecimal.ZERO);
                    this.mPaymentId = null;
                    this.mPayerId = null;
                    this.refreshPaymentDisplay();

                    break;
                }

                // Only sets the flag; the listener call and the pop happen in onResume.
                case 9000: {
                    this.mPopbackFlag = true;
                    break;
                }

            }
        }
    }

    //region ActivityBase.ToolBarItemClickListener

    @Override
    public void onToolBarLeftItemClick() {
        // Liquidate adding zeroed the customer's payable in onCreate, so leaving puts the saved
        // current payable back first.
        if( this.mIsLiguidateAdding ) {
            this.mSale.getCustomer().setPayable(this.mReceipt.getCurrentPayable());
        }
        this.popFragment();
    }

    @Override
    public void onToolBarRightItemClick() {

        // Only keep mode offers discarding; the positive answer closes the activity through
        // KEEP_DEACTIVATE_ALERT_TAG.
        if (this.mIsKeep) {

            PopupAlertDialogFragment.newInstance(
                    "保留レジ入力",
                    "入力中のレジ入力を破棄しますか？",
                    "OK",
                    "キャンセル",
                    KEEP_DEACTIVATE_ALERT_TAG,
                    this
            ).show(this.getFragmentManager());
        }
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        // Fixed title shown when keep mode sets up the toolbar.
        return "会計入力";
    }

    @Override
    public void onToolBarTitleViewClick() {

    }

    //endregion


    //region View.OnClickListener
    private OnSingleClickListener buttonClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(final View view) {
            // Checked in order. First, an overpaid customer with a balance left and a payable
            // above the cash plus transfer drawn is asked to draw more; for example, payable 3000,
            // cash 1000 and balance 2000. Next, a cash or transfer balance asks for confirmation,
            // then Orico asks whether the card charge is done, and otherwise the confirm dialog
            // opens.
            if (view == mRegisterSaleButton) {

                // 一度精算して過入金が残っている場合、
                if (SaleSummaryEditFragment.this.mOverpaid && SaleSummaryEditFragment.this.mReceipt.getBalance().compareTo(BigDecimal.ZERO) > 0 && SaleSummaryEditFragment.this.mSale.getCustomer().getPayable().compareTo(SaleSummaryEditFragment.this.mReceipt.getCashPayments().add(SaleSummaryEditFragment.this.mReceipt.getBankTransferPayments())) > 0) {
                    SaleSummaryEditFragment.this.showOverpaidAlert();
                } else if (SaleSummaryEditFragment.this.payment == 0 && SaleSummaryEditFragment.this.mReceipt.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                    SaleSummaryEditFragment.this.showBalanceDialog();
                } else if (SaleSummaryEditFragment.this.payment == 3 && SaleSummaryEditFragment.this.mReceipt.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                    SaleSummaryEditFragment.this.showBankTransferDialog();
                } else if (payment == 1) {
                    SaleSummaryEditFragment.this.showOricoPaymentCheckAlert();
                } else {

                    SaleSummaryEditFragment.this.mSaleSummaryConfirmDialogFragment = SaleSummaryConfirmDialogFragment.newInstance(SaleSummaryEditFragment.this.mReceipt, SaleSummaryEditFragment.this);
                    SaleSummaryEditFragment.this.mSaleSummaryConfirmDialogFragment.show(SaleSummaryEditFragment.this.getFragmentManager());
                }

            } else if (view == mGuestGroupView) {
                // Opens the customer registration list; a picked customer comes back as result
                // 1041.
                Intent intent = new Intent(getContext(), SubActivity.class);
                intent.putExtra("type", R.layout.fragment_register_customer_recycler_view);
                startActivityForResult(intent, SubActivity.SUB_MAIN_REQUEST_CODE);

            }else if (view == mKeepButton) {
                // Keeping opens a new sale edit screen only after the confirmation alert's
                // positive answer.
                SaleSummaryEditFragment.this.showKeepConfirmationAlert();



            }
        }
    };
    //endregion
    private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        // Shared by both spinners and told apart by view id. Position changes recompute the rate
        // and totals; payment changes switch the method and enable or disable registration.
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


            // Any spinner other than the payment spinner is treated as the position spinner.
            if( parent.getId() != R.id.select_payment_spinner ) {

                // A report of the same saved Position index skips rereading the rate, so a saved
                // discount override is kept. A new index clears the override and saves the index,
                // after the file was cleared.
                if (getPreferencesData().getInt("Position", NODATA) != pos) {

                    deleteRateOver();
                    mCurrentPostionCode = mLowerPositionCodes.get(pos);
                    refreshDiscountRateByPositionCode(mCurrentPostionCode);
                    SharedPreferences.Editor editor = getPreferencesData().edit();
                    editor.putInt("Position",pos);
                    editor.apply();
                }
                changePostion();

            }  else if( parent.getId() == R.id.select_payment_spinner ) {
                // A Payment index saved in "PaymentData" takes priority over the reported
                // position. It is then cleared, so later selections use pos.
                SharedPreferences datum = getPaymentData();
                payment = datum.getInt("Payment", NODATA);
                if (payment != NODATA) {
                    changePayment(payment);
                } else {
                    payment = pos;
                    changePayment(pos);
                }

                // Clearing here means the saved payment is applied only once.
                deletePaymentData();

                // PayPal disables the register button; that flow reaches the summary confirm
                // dialog through the PayPal confirm callbacks instead.
                if( payment == 2 ){
                    mRegisterSaleButton.setEnabled(false);
                    mRegisterSaleButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_heavy_gray_button));
                } else {
                    mRegisterSaleButton.setEnabled(true);
                    mRegisterSaleButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_light_red_button));
                }
            }
        }
        // 何も選択されていない時は現在の職位で再計算
        public void onNothingSelected(AdapterView<?> parent) {

            // A saved rate override still takes priority over the current position's rate here.
            refreshDiscountRateByPositionCode(mCurrentPostionCode);


        }

    };

}
