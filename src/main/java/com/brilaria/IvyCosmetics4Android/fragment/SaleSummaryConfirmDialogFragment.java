/*
 * Shows a full-screen confirmation dialog summarizing a receipt: subtotal, discount, tax, total,
 * payments, and either the remaining balance or the change. newInstance puts the receipt into the
 * fragment arguments and registers the caller as the target fragment. onCreate reads both back, so
 * the listener and receipt are recovered even when the framework re-creates the fragment.
 * onCreateDialog builds the window, binds the views and fills them through the two refresh
 * methods. Either button dismisses the dialog, and only the OK button notifies the listener.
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
import com.brilaria.IvyCosmetics4Android.model.Receipt;

import java.math.BigDecimal;

public class SaleSummaryConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Implemented by the calling fragment and invoked after the OK button has already dismissed
     * the dialog.
     */
    public interface SaleSummaryConfirmDialogFragmentListener {
        void onSaleSummaryConfirmButtonClick();
    }

    /**
     * Bundle key shared by newInstance, which writes the receipt, and onCreate, which reads it.
     */
    private static final String ARGUS_RECEIPT_UN_MANAGED_OBJECT = "ARGUS_RECEIPT_UN_MANAGED_OBJECT";

    /**
     * Stays null when newInstance got no listener; a click then only dismisses the dialog.
     */
    private SaleSummaryConfirmDialogFragmentListener mListener = null;

    private Receipt mReceipt;

    private TextView mExcludingTaxAmountTextView;
    private TextView mDiscountAmountTextView;
    private TextView mTaxTextView;
    private TextView mTotalAmountTextView;
    private TextView mPaymentAmountTextView;
    private TextView mBalanceAmountTitleTextView;
    private TextView mBalanceAmountTextView;

    private Button okButton;
    private Button cancleButton;

    /**
     * Both buttons share this handler, so dismiss runs for either of them first; the identity
     * check against okButton is what separates confirm from cancel.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (v == okButton) {
                if (mListener == null) {
                    return;
                }
                mListener.onSaleSummaryConfirmButtonClick();
            }
        }
    };

    /**
     * The bound on T lets one object be passed to setTargetFragment and later cast back to the
     * listener in onCreate.
     */
    public static <T extends FragmentBase & SaleSummaryConfirmDialogFragmentListener>
    SaleSummaryConfirmDialogFragment newInstance(Receipt receiptUnManagedObject, T listener) {
        Bundle args = new Bundle();
        // Storing the receipt as a Serializable argument lets onCreate retrieve it after the
        // framework re-creates the fragment.
        args.putSerializable(ARGUS_RECEIPT_UN_MANAGED_OBJECT, receiptUnManagedObject);

        SaleSummaryConfirmDialogFragment fragment = new SaleSummaryConfirmDialogFragment();
        fragment.setArguments(args);
        // The request code is never read; the target is used only to find the listener again.
        if (listener != null) {
            fragment.setTargetFragment(listener, 0);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getTargetFragment() != null) {
            mListener = (SaleSummaryConfirmDialogFragmentListener) getTargetFragment();
        }

        // Precondition: the fragment must be created through newInstance, otherwise getArguments()
        // is null and this line throws.
        mReceipt = (Receipt) getArguments().get(ARGUS_RECEIPT_UN_MANAGED_OBJECT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons.
        setCancelable(false);

        Window window = dialog.getWindow();
        // Window features must be requested before setContentView; Android throws if this comes
        // after the content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background with a MATCH_PARENT window lets the layout draw its own panel
        // across the whole screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setContentView(R.layout.dialog_sale_summary_confirm);

        mExcludingTaxAmountTextView = dialog.findViewById(R.id.excluding_tax_amount_text_view);
        mDiscountAmountTextView = dialog.findViewById(R.id.excluding_tax_discount_amount_text_view);
        mTaxTextView = dialog.findViewById(R.id.tax_text_view);
        mTotalAmountTextView = dialog.findViewById(R.id.total_amount_text_view);

        mPaymentAmountTextView = dialog.findViewById(R.id.payment_amount_text_view);

        mBalanceAmountTitleTextView = dialog.findViewById(R.id.balance_title_text_view);
        mBalanceAmountTextView = dialog.findViewById(R.id.balance_text_view);

        okButton = dialog.findViewById(R.id.ok_button);
        cancleButton = dialog.findViewById(R.id.button_cancle);

        okButton.setOnClickListener(buttonClickListener);
        cancleButton.setOnClickListener(buttonClickListener);

        // The refresh methods write straight into the view fields, so they must run after all
        // findViewById calls above.
        refreshAccountingDisplay();
        refreshPaymentDisplay();

        return dialog;
    }

    /**
     * Each amount is passed through NumberUtils.roundHalfUp and then formatted with commas and no
     * unit.
     */
    private void refreshAccountingDisplay() {
        mExcludingTaxAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getSubtotalAmount())));
        mDiscountAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalDiscountAmount())));
        mTaxTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalTax())));
        mTotalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount())));
    }

    private void refreshPaymentDisplay() {
        // Unlike the other amounts, the payment total is formatted without roundHalfUp.
        mPaymentAmountTextView.setText(NumberUtils.commaNonUnit(mReceipt.getTotalPayments()));

        // 残高
        String balanceAmountText = null;

        // A zero or positive balance is shown under the balance label; a negative balance means
        // the customer overpaid and is shown under the change label.
        if (mReceipt.getBalance().compareTo(BigDecimal.ZERO) >= 0) {
            mBalanceAmountTitleTextView.setText("残高");
            balanceAmountText = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()));
        } else {
            mBalanceAmountTitleTextView.setText("お釣");
            // Negating after rounding shows change as a positive figure, e.g. a balance of -500 is
            // displayed as 500.
            balanceAmountText = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()).negate());
        }

        mBalanceAmountTextView.setText(balanceAmountText);

    }

    /**
     * Uses the class name as the fragment tag.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, this.getClass().getName());
    }
}
