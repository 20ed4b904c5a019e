/*
 * Lists the sale's payment methods as three fixed rows, one per PaymentMethod value, for an
 * ArrayAdapter-backed ListView. Cash and card rows are custom LinearLayout cells that show amounts
 * stored in this adapter and forward user actions to the hosting fragment through
 * SaleSummaryPaymentListViewAdapterListener. The bank-transfer row is an empty View. Calling
 * setAmountOfCashPayments or setAmountOfCardPayments stores the value and triggers a rebind, and
 * getView pushes the stored amount into the matching cell.
 */
package com.brilaria.IvyCosmetics4Android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.fragment.FragmentBase;

import java.math.BigDecimal;

public class SaleSummaryPaymentListViewAdapter extends ArrayAdapter<SaleSummaryPaymentListViewAdapter.PaymentMethod> {

    /**
     * Label texts that the cash cell toggles between; the cell compares its current label against
     * cash to decide which one to show next.
     */
    private static final String cash = "現　金";
    private static final String orico = "オリコ";
    private static final String bankTransfer = "振　込";

    private SaleSummaryPaymentListViewAdapterListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Both amounts start at zero, so cells show zero until a setter is called.
     */
    private BigDecimal mAmountOfCashPayments = BigDecimal.ZERO;
    private BigDecimal mAmountOfCardPayments = BigDecimal.ZERO;

    /**
     * The type bound requires a fragment that also implements the listener, so one argument
     * supplies both the activity context and the callbacks. Resource id 0 is passed because
     * getView builds every row itself, and the three enum values are added as the rows.
     */
    public <T extends FragmentBase & SaleSummaryPaymentListViewAdapterListener> SaleSummaryPaymentListViewAdapter(T argValue) {
        super(argValue.getActivity(), 0);
        mContext = (Context) argValue.getActivity();
        mListener = (SaleSummaryPaymentListViewAdapterListener) argValue;
        mInflater = LayoutInflater.from(mContext);
        addAll(PaymentMethod.values());
    }



    /**
     * notifyDataSetChanged makes the ListView call getView again, which is how the new amount
     * reaches the cash cell.
     */
    public void setAmountOfCashPayments(BigDecimal amount) {
        mAmountOfCashPayments = amount;
        notifyDataSetChanged();
    }
    public void setAmountOfCardPayments(BigDecimal amount) {
        mAmountOfCardPayments = amount;
        notifyDataSetChanged();
    }


    /**
     * Returning one view type per enum value lets the ListView keep separate recycling pools, so a
     * convertView handed to getView was built for the same payment method.
     */
    @Override
    public int getViewTypeCount() {
        return PaymentMethod.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Since rows are the enum values in declaration order, the ordinal here equals the
        // position, e.g. position 1 gives カード and type 1.
        return PaymentMethod.values()[position].ordinal();
    }

    /**
     * Inflated with no parent, so the caller must attach it, for example as the list header.
     */
    public View getHeaderView() {
        View headerView = mInflater.inflate(R.layout.list_item_sale_summary_payment_header, null);
        return headerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        // Reuses convertView only when it is present; separate view types are what make the casts
        // below match the cell class.
        switch (PaymentMethod.findRaw(position)) {
            case 現金:
                CashPaymentCell cashCell = null;
                if (convertView == null) {
                    cashCell = new CashPaymentCell(mContext, mListener);
                } else {
                    cashCell = (CashPaymentCell)convertView;
                }
                cashCell.configurateCell(mAmountOfCashPayments);
                view = cashCell;
                break;
            case カード:
                CardPaymentCell cardCell = null;
                if (convertView == null) {
                    cardCell = new CardPaymentCell(mContext, mListener);
                } else {
                    cardCell = (CardPaymentCell)convertView;
                }
                cardCell.configurateCell(mAmountOfCardPayments);
                view = cardCell;
                break;
            case 振込:
                // The transfer row has no content yet and is returned as a bare View.
                view = (convertView != null) ? convertView : new View(mContext);
                break;
        }

        return view;
    }

    /*
     *   Enum
     */
    public enum PaymentMethod {
        現金,
        カード,
        振込;

        /**
         * Maps a list position straight to the enum value; it assumes the position is within 0 to
         * 2.
         */
        public static PaymentMethod findRaw(int raw) {
            return PaymentMethod.values()[raw];
        }
    }



    /*
     *   CashPaymentCell
     */
    private static class CashPaymentCell extends LinearLayout {

        private Context mContext;
        private SaleSummaryPaymentListViewAdapterListener mListener;
        private EditText mCashEditText;
        private LinearLayout mChangePayment;
        private ImageView mImageView;
        private TextView mPaymentText;

        public CashPaymentCell(Context context, SaleSummaryPaymentListViewAdapterListener listener) {
            super(context);
            mContext = context;
            mListener = listener;
            final View contentView = LayoutInflater.from(context).inflate(R.layout.list_item_sale_summary_cash_payment, this, true);
            mChangePayment = contentView.findViewById(R.id.change_payment);
            mImageView = contentView.findViewById(R.id.imageView12);
            mPaymentText = contentView.findViewById(R.id.payment_text);
            mCashEditText = contentView.findViewById(R.id.editText_cash);
            // Tapping the amount field hides the soft keyboard and moves focus to the cell, so the
            // amount is not typed here; the listener receives the field to handle entry itself.
            mCashEditText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    changeFocusToView(contentView);

                    if (mListener != null) {
                        mListener.onCashEditTextFocusChange((EditText) v);
                    }
                }
            });

            // Focus changes get the same keyboard hiding and focus move, but the listener is only
            // told when the field gains focus; moving focus away fires this again with hasFocus
            // false, which does not notify.
            mCashEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    changeFocusToView(contentView);

                    if (mListener != null && hasFocus) {
                        mListener.onCashEditTextFocusChange((EditText) v);
                    }
                }
            });

            // Toggles the icon and label between cash and the card label; only the display
            // changes, and nothing is reported to the listener or stored in the adapter.
            mChangePayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPaymentText.getText().equals(cash)) {
                        mImageView.setImageResource(R.drawable.credit_icon);
                        mPaymentText.setText(orico);
                    } else {
                        mImageView.setImageResource(R.drawable.cash_icon);
                        mPaymentText.setText(cash);
                    }
                }
            });
        }

        /**
         * The content view must be made focusable, also in touch mode, before requestFocus can
         * take focus away from the EditText.
         */
        private void changeFocusToView(View view) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }

        /**
         * Called on every getView, so the field always shows the adapter's current cash amount,
         * formatted by NumberUtils.commaNonUnit.
         */
        public void configurateCell(BigDecimal amount) {
            mCashEditText.setText(NumberUtils.commaNonUnit(amount));
        }
    }


    /*
     *   CardPaymentCell
     */
    private static class CardPaymentCell extends LinearLayout {

        private Context mContext;
        private SaleSummaryPaymentListViewAdapterListener mListener;
        private TextView mCardAmountTextView;
        private Button mCardInfoButton;

        public CardPaymentCell(Context context, SaleSummaryPaymentListViewAdapterListener listener) {
            super(context);
            mContext = context;
            mListener = listener;
            final View contentView = LayoutInflater.from(context).inflate(R.layout.list_item_sale_summary_card_payment, this, true);
            mCardAmountTextView = contentView.findViewById(R.id.textView_card_amount);
            mCardInfoButton = contentView.findViewById(R.id.button_card_info);
            // The card info button only forwards the click to the fragment; the card amount itself
            // is set from the adapter.
            mCardInfoButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(final View v) {
                    if (mListener != null) {
                        mListener.onCardInfoButtonClick();
                    }
                }
            });
        }

        public void configurateCell(BigDecimal amount) {
            mCardAmountTextView.setText(NumberUtils.commaNonUnit(amount));
        }
    }

    /*
     *   Listener
     */
    public interface SaleSummaryPaymentListViewAdapterListener {
        void onCardInfoButtonClick();
        void onCashEditTextFocusChange(EditText cashEditText);
    }
}
