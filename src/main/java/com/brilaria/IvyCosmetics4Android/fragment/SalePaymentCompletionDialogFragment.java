/*
 * Shows a full-screen dialog once a sale has been paid, with the first receipt's amounts and the
 * customer's name and position, and tells a target fragment which of its four buttons was pressed.
 * newInstance puts the sale, the customer and two flags into the arguments. onCreate copies them
 * into fields, or copies them from saved state, and onSaveInstanceState writes those fields back.
 * onCreateDialog finds the views, wires the buttons and fills in the amounts. Clicks go through a
 * single-click listener that turns the clicked view into a BUTTON_ code, and only the close button
 * dismisses the dialog.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;

import java.math.BigDecimal;

public class SalePaymentCompletionDialogFragment extends BaseDialogFragment {
    private static final String ARGUS_SALE_UN_MANAGED_OBJECT = "ARGUS_SALE_UN_MANAGED_OBJECT";
    private static final String ARGUS_CUSTOMER_UN_MANAGED_OBJECT = "ARGUS_CUSTOMER_UN_MANAGED_OBJECT";
    private static final String ARGUS_SHOW_RECIEPT = "ARGUS_SHOW_RECIEPT";
    private static final String ARGUS_SHOW_UPDATE = "ARGUS_SHOW_UPDATE";


    /**
     * Codes sent to the listener. BUTTON_CLOSE_AND_SHOW_UPDATE replaces BUTTON_CLOSE when the
     * update flag was passed as true.
     */
    public static final int BUTTON_CLOSE = 0;
    public static final int BUTTON_PRINTER_RECEIPT1 = 1;
    public static final int BUTTON_PRINTER_INVOICE = 2;
    public static final int BUTTON_PRINTER_RECEIPT2 = 3;
    public static final int BUTTON_CLOSE_AND_SHOW_UPDATE = 4;


    // 呼び出しもとに通知するときのインターフェース
    public interface SalePaymentCompletionDialogFragmentListener {
        void onSalePaymentCompletionButtonClick(int buttonType);
    }
    /**
     * Set in onCreate from the target fragment. If no listener was given it stays null, and clicks
     * notify no one.
     */
    private SalePaymentCompletionDialogFragmentListener mListener;


    private Sale mSale;
    /**
     * The sale's first receipt, and the source of every amount the dialog shows.
     */
    private Receipt mReceipt;
    private Customer mCustomer;
    /**
     * mShowReciept changes the title text and mUpdateTable picks the close code. Both are unboxed
     * where they are used.
     */
    private Boolean mShowReciept;
    private Boolean mUpdateTable;

    private TextView mExcludingTaxAmountTextView;
    private TextView mDiscountAmountTextView;
    private TextView mTaxTextView;
    private TextView mTotalAmountTextView;
    private TextView mPaymentAmountTextView;
    private TextView mBalanceAmountTitleTextView;
    private TextView mBalanceAmountTextView;

    private Button closeButton;
    private Button printReceiptButton1;
    private Button printInvoiceButton;
    private Button printReceiptButton2;

    /**
     * The bound on T makes the listener both a fragment and an implementer of the interface, so
     * the cast in onCreate holds.
     */
    public static <T extends FragmentBase & SalePaymentCompletionDialogFragmentListener> SalePaymentCompletionDialogFragment newInstance(Sale sale, Customer customer, Boolean showReciept, Boolean showUpdate, T listener) {
        // 入力情報の保持
        Bundle args = new Bundle();
        args.putSerializable(ARGUS_SALE_UN_MANAGED_OBJECT, sale);
        args.putSerializable(ARGUS_CUSTOMER_UN_MANAGED_OBJECT, customer);
        args.putBoolean(ARGUS_SHOW_RECIEPT, showReciept);
        args.putBoolean(ARGUS_SHOW_UPDATE, showUpdate);
        // フラグメント生成
        SalePaymentCompletionDialogFragment fragment = new SalePaymentCompletionDialogFragment();
        fragment.setArguments(args);
        if (listener != null) {
            // The listener is found again through the target fragment rather than kept in the
            // arguments, so the link survives recreation. The request code is not read in this
            // class.
            fragment.setTargetFragment(listener, 0);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // リスナー
        if (getTargetFragment() != null) {
            mListener = (SalePaymentCompletionDialogFragmentListener) getTargetFragment();
        }

        // レシートの取得
        // A recreated dialog reads the inputs it saved; a new one reads its arguments.
        Bundle inputs = getArguments();
        // Saved state is used only when it holds the sale. It can exist without the sale when
        // mSale was null at save time.
        if (savedInstanceState != null && savedInstanceState.getSerializable(ARGUS_SALE_UN_MANAGED_OBJECT) != null) {
            inputs = savedInstanceState;
        }
        if (inputs != null) {
            mSale = (Sale) inputs.getSerializable(ARGUS_SALE_UN_MANAGED_OBJECT);
            // The sale must have at least one receipt, otherwise get(0) throws.
            mReceipt = mSale.getReceipts().get(0);
            mCustomer = (Customer) inputs.getSerializable(ARGUS_CUSTOMER_UN_MANAGED_OBJECT);
            mShowReciept = inputs.getBoolean(ARGUS_SHOW_RECIEPT);
            mUpdateTable = inputs.getBoolean(ARGUS_SHOW_UPDATE);
            // From here on the fields hold the inputs and are kept in the saved state; the argument
            // bundle is left empty.
            getArguments().clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSale != null) {
            // Written under the same keys as the arguments, so onCreate reads either bundle the
            // same way.
            outState.putSerializable(ARGUS_SALE_UN_MANAGED_OBJECT, mSale);
            outState.putSerializable(ARGUS_CUSTOMER_UN_MANAGED_OBJECT, mCustomer);
            outState.putBoolean(ARGUS_SHOW_RECIEPT, mShowReciept);
            outState.putBoolean(ARGUS_SHOW_UPDATE, mUpdateTable);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ダイアログ生成
        Dialog dialog = new Dialog(getActivity());
        // Back presses and outside touches do not close the dialog, so the close button is the
        // only way out here.
        setCancelable(false);
        Window window = dialog.getWindow();
        // Window features must be requested before setContentView, or the platform throws.
        window.requestFeature(Window.FEATURE_NO_TITLE); // タイトルなし
        // 背景を透過にする
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(color);

        // サイズをウィンドウいっぱいに
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // レイアウト読み込み
        dialog.setContentView(R.layout.dialog_sale_payment_completion);

        // 各項目ViewTag
        mExcludingTaxAmountTextView = dialog.findViewById(R.id.excluding_tax_amount_text_view);
        mDiscountAmountTextView = dialog.findViewById(R.id.excluding_tax_discount_amount_text_view);
        mTaxTextView = dialog.findViewById(R.id.tax_text_view);
        mTotalAmountTextView = dialog.findViewById(R.id.total_amount_text_view);
        mPaymentAmountTextView = dialog.findViewById(R.id.payment_amount_text_view);
        mBalanceAmountTitleTextView = dialog.findViewById(R.id.balance_title_text_view);
        mBalanceAmountTextView = dialog.findViewById(R.id.balance_text_view);
        // The buttons are kept in fields because the click listener tells them apart by reference.
        closeButton = dialog.findViewById(R.id.close_button);
        printReceiptButton1 = dialog.findViewById(R.id.button_print_receipt_1);
        printInvoiceButton = dialog.findViewById(R.id.button_print_invoice);
        printReceiptButton2 = dialog.findViewById(R.id.button_print_receipt_2);


        // ボタンの処理追加
        closeButton.setOnClickListener(buttonClickListener);
        printReceiptButton1.setOnClickListener(buttonClickListener);
        printInvoiceButton.setOnClickListener(buttonClickListener);
        printReceiptButton2.setOnClickListener(buttonClickListener);

        if (mShowReciept){
            TextView titleTextView = dialog.findViewById(R.id.title_text_view);
            titleTextView.setText("レシート出力");
        }

        // 顧客情報の設定
        TextView nameTextView = dialog.findViewById(R.id.name_text_view);
        TextView honorificTextView = dialog.findViewById(R.id.honorific_text_view);
        // A customer named exactly ゲスト gets no name or honorific shown.
        if (!mCustomer.getName().equals("ゲスト")) {
            nameTextView.setText(mCustomer.getName());
        } else {
            nameTextView.setVisibility(View.GONE);
            honorificTextView.setVisibility(View.GONE);
        }

        TextView positionTextView = dialog.findViewById(R.id.position_text_view);
        // Turns the member position code into its display title.
        positionTextView.setText(Customer.PositionCode.positionOfCode(mCustomer.getMemberPositionCode()).getRawTitle());

        // 設定処理
        refreshAccountingDisplay();
        // Both refresh methods write into the views found above, so they must run after the
        // lookups.
        refreshPaymentDisplay();

        return dialog;
    }

    /**
     * 会計金額表示用設定
     */
    private void refreshAccountingDisplay() {
        mExcludingTaxAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getSubtotalAmount())));
        mDiscountAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalDiscountAmount())));
        mTaxTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalTax())));

        // This case is an entry with an original sale id and no detail lines, and the total is
        // shown with its sign flipped. For example, a receipt total of 1080 is displayed as -1080
        // before formatting.
        if ((mSale.getOriginalSaleId().length() != 0) && (mSale.getSaleDetails().size() == 0)) {
            mTotalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount()).negate()));
        } else {
            mTotalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount())));
        }
    }

    /**
     * 支払表示用設定
     */
    private void refreshPaymentDisplay() {
        mBalanceAmountTitleTextView.setText("残高");

        // An empty original id takes the normal payment display. Any other value shows payments
        // plus balance and a zero balance.
        if (mSale.getOriginalId().isEmpty()) {

            // Unlike the other amounts, payments are formatted without roundHalfUp.
            mPaymentAmountTextView.setText(NumberUtils.commaNonUnit(mReceipt.getTotalPayments()));

            String balanceText;
            // In the same case as the negated total, the balance field shows the receipt total
            // unflipped.
            if ((mSale.getOriginalSaleId().length() != 0) && (mSale.getSaleDetails().size() == 0)) {
                balanceText = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount()));
            } else {
                // A zero or positive balance is still owed. A negative one is change, so the title
                // becomes お釣 and the sign is flipped: a balance of -500 shows as 500.
                if (mReceipt.getBalance().compareTo(BigDecimal.ZERO) >= 0) {
                    balanceText = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()));
                } else {
                    // おつりの場合
                    mBalanceAmountTitleTextView.setText("お釣");
                    balanceText = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()).negate());
                }
            }
            mBalanceAmountTextView.setText(balanceText);
        } else {

            // intValue drops the fraction, so a balance of 0.4 counts as zero here. Otherwise the
            // two are added: payments 1000 and balance 80 show 1080.
            if (mReceipt.getBalance().intValue() != 0) {
                BigDecimal temp = mReceipt.getTotalPayments().add(mReceipt.getBalance());
                mPaymentAmountTextView.setText(NumberUtils.commaNonUnit(temp));
            } else {
                mPaymentAmountTextView.setText(NumberUtils.commaNonUnit(mReceipt.getTotalPayments()));
            }

            // In this branch the balance is always shown as zero.
            mBalanceAmountTextView.setText("0");
        }

    }

    private OnSingleClickListener buttonClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // A view that matches none of the buttons still reports BUTTON_CLOSE, without
            // dismissing.
            int buttonType = BUTTON_CLOSE;
            if (v == closeButton) {
                buttonType = BUTTON_CLOSE;
                // With the update flag set, the caller gets BUTTON_CLOSE_AND_SHOW_UPDATE instead
                // of BUTTON_CLOSE.
                if (mUpdateTable)
                    buttonType = BUTTON_CLOSE_AND_SHOW_UPDATE;

                // ダイアログを閉じる
                dismiss();
            } else if (v == printReceiptButton1) {
                buttonType = BUTTON_PRINTER_RECEIPT1;
            } else if (v == printInvoiceButton) {
                buttonType = BUTTON_PRINTER_INVOICE;
            } else if (v == printReceiptButton2) {
                buttonType = BUTTON_PRINTER_RECEIPT2;
            }

            // 通知
            if (mListener != null) {
                // For the close button this runs after dismiss(). The print buttons leave the
                // dialog open, so printing can be repeated.
                mListener.onSalePaymentCompletionButtonClick(buttonType);
            }

        }
    };

    /**
     * The class name is used as the tag, so the caller can find the dialog again with
     * findFragmentByTag.
     */
    public void show(FragmentManager fragmentManager) {
        // ダイアログのクラス名をタグにする
        show(fragmentManager, this.getClass().getName());
    }

}
