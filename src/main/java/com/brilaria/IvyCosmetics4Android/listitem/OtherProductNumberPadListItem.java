/*
 * Shows a title and an EditText that hands control to a listener instead of the soft keyboard.
 * Tapping the field or giving it focus hides the keyboard and moves focus to the whole row view.
 * The EditText is then passed to the listener so the caller can fill it. configurateItem stores
 * the SaleDetail and copies its product name into the field. Nothing here writes the field's text
 * back to the object.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.ListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

public class OtherProductNumberPadListItem extends RecyclerView.ViewHolder implements ListItemUpdatingListener<SaleDetail> {

    /**
     * Receives the EditText itself, so the implementer can write into it directly.
     */
    public interface OtherProductNumberPadClickListener {
        /** その他商品項目がタップされた。 */
        void onEditTextFocusChange(EditText v);
    }

    /**
     * May be null; taps then still hide the keyboard and move focus, with no callback.
     */
    private OtherProductNumberPadClickListener mClickListener = null;

    private TextView mTitleTextView;
    private EditText mEditText;

    private SaleDetail mSaleDetailObject;

    public OtherProductNumberPadListItem(final View itemView,
                                         OtherProductNumberPadListItem.OtherProductNumberPadClickListener listener) {
        super(itemView);
        mClickListener = listener;

        mTitleTextView = itemView.findViewById(R.id.cell_title_text_view);
        mEditText = itemView.findViewById(R.id.cell_value_edit_text);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager inputMethodManager = (InputMethodManager) itemView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly is left showing.
                inputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Moving focus to the row takes it away from the EditText, which fires the focus
                // listener below with hasFocus false.
                changeFocusToView(itemView);

                if (mClickListener != null) {
                    mClickListener.onEditTextFocusChange(mEditText);
                }
            }
        });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final InputMethodManager inputMethodManager = (InputMethodManager) itemView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                changeFocusToView(itemView);

                if (mClickListener != null) {
                    // Only gaining focus notifies the listener. Losing focus, including the loss
                    // caused by changeFocusToView, only hides the keyboard again.
                    if (hasFocus) mClickListener.onEditTextFocusChange(mEditText);
                }
            }
        });
        // The tag marks which kind of row the EditText handed to the listener belongs to.
        mEditText.setTag("OtherProductNumberPadListItem");
    }

    public void configurateItem(String title,
                                SaleDetail sourceObject) {
        mSaleDetailObject = sourceObject;
        mTitleTextView.setText(title);
        mEditText.setText(sourceObject.getProductName());
    }

    /**
     * The view is made focusable, including in touch mode, before requestFocus, because
     * requestFocus does nothing on a view that cannot take focus.
     */
    private void changeFocusToView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
