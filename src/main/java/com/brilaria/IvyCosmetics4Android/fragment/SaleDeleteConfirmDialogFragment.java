/*
 * Shows a full-screen confirmation dialog that summarizes a receipt's amounts before a sale is
 * deleted, and tells the caller only when OK is pressed. newInstance puts the receipt in the
 * argument bundle and registers the listener as the target fragment. onCreate reads both back,
 * then onCreateDialog inflates the layout, binds the views and fills them from the receipt. The
 * user cannot cancel the dialog, so it closes only through its two buttons, and each of them
 * dismisses it.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.model.Receipt;

import java.math.BigDecimal;

public class SaleDeleteConfirmDialogFragment extends BaseDialogFragment {
	private static final String ARGUS_DIALOG_TITLE = "ARGUS_DIALOG_TITLE";
	private static final String ARGUS_RECEIPT_UN_MANAGED_OBJECT = "ARGUS_RECEIPT_UN_MANAGED_OBJECT";
	// interface to caller
	private SaleDeleteConfirmDialogFragmentListener mListener;

	private TextView mExcludingTaxAmountTextView;  // subtotal
    private TextView mDiscountAmountTextView;      // subtotal DiscountAmount
    private TextView mTaxTextView;                 // totalTax
	private TextView mTotalAmountTextView;         // total
    private TextView mPaymentAmountTextView;       // payment
    private TextView mBalanceAmountTitleTextView;
    private TextView mBalanceAmountTextView;       // calculated value
	private Button okButton;
	private Button cancleButton;

    private Receipt mReceipt;
	public interface SaleDeleteConfirmDialogFragmentListener {
		void onSaleDeleteConfirmButtonClick();
	}

	/**
	 * The generic bound makes the listener both a FragmentBase and a
	 * SaleDeleteConfirmDialogFragmentListener, so the cast of the target fragment in onCreate
	 * holds. With a null listener no target is set, and OK then only closes the dialog.
	 */
	public static <T extends FragmentBase & SaleDeleteConfirmDialogFragmentListener> SaleDeleteConfirmDialogFragment newInstance(Receipt receiptUnManagedObject, T listener) {

		Bundle args = new Bundle();
		// The receipt travels in the arguments, so it must be Serializable and it is available
		// again when the fragment is recreated.
		args.putSerializable(ARGUS_RECEIPT_UN_MANAGED_OBJECT, receiptUnManagedObject);

		SaleDeleteConfirmDialogFragment fragment = new SaleDeleteConfirmDialogFragment();
		fragment.setArguments(args);

		if (listener != null) {
			fragment.setTargetFragment(listener, 0);
		}

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getTargetFragment() != null) {
			mListener = (SaleDeleteConfirmDialogFragmentListener) getTargetFragment();
		}

		// getArguments is non-null only for instances built through newInstance.
		this.mReceipt = (Receipt)getArguments().get(ARGUS_RECEIPT_UN_MANAGED_OBJECT);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// Back presses and outside touches do not dismiss the dialog, so the two buttons are the
		// only way out.
		setCancelable(false);

		Window window = dialog.getWindow();
		// requestFeature must run before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.setContentView(R.layout.dialog_sale_delete_confirm);

        mExcludingTaxAmountTextView      = (TextView) dialog.findViewById(R.id.excluding_tax_amount_text_view);
        mDiscountAmountTextView          = (TextView) dialog.findViewById(R.id.excluding_tax_discount_amount_text_view);
        mTaxTextView                     = (TextView) dialog.findViewById(R.id.tax_text_view);
        mTotalAmountTextView             = (TextView) dialog.findViewById(R.id.total_amount_text_view);
        mPaymentAmountTextView           = (TextView) dialog.findViewById(R.id.payment_amount_text_view);
        mBalanceAmountTitleTextView      = (TextView) dialog.findViewById(R.id.balance_title_text_view);
        mBalanceAmountTextView           = (TextView) dialog.findViewById(R.id.balance_text_view);

		okButton = (Button) dialog.findViewById(R.id.ok_button);
		cancleButton = (Button) dialog.findViewById(R.id.button_cancle);

		okButton.setOnClickListener(buttonClickListener);
		cancleButton.setOnClickListener(buttonClickListener);


        // The views must be bound first, because both refresh methods write to them directly.
        refreshAccountingDisplay();
        refreshPaymentDisplay();

		return dialog;
	}

    private void refreshAccountingDisplay() {
        // Receiptデータをもとに画面を（再）描画する。
        mExcludingTaxAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getSubtotalAmount())));
        mDiscountAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalDiscountAmount())));
        mTaxTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalTax())));
        mTotalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount())));
    }

    private void refreshPaymentDisplay() {
        // Receiptデータをもとに画面を（再）描画する。
        mPaymentAmountTextView.setText(NumberUtils.commaNonUnit(mReceipt.getTotalPayments()));
        String strBalance;
        // A balance of zero or more takes the first title. A negative balance, for example -300,
        // takes the second title and is rounded and then negated, so the view shows the formatted
        // value of 300 rather than a minus sign.
        if (mReceipt.getBalance().compareTo(BigDecimal.ZERO)>= 0 ) {
            mBalanceAmountTitleTextView.setText("\u3000\u3000\u6b8b\u9ad8");
            strBalance = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()));
        } else {
            mBalanceAmountTitleTextView.setText("\u3000\u3000\u304a\u91e3");
            strBalance = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()).negate());
        }
        mBalanceAmountTextView.setText(strBalance);
    }

	public void show(FragmentManager fragmentManager) {
		// The class name serves as the fragment tag.
		show(fragmentManager, getClass().getName());
	}



    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed first for either button, and only OK then notifies the
			// listener.
			dismiss();

			if (v == okButton) {
				if (mListener != null) {
					mListener.onSaleDeleteConfirmButtonClick();
				}
			}
		}
	};

}
