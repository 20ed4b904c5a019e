/*
 * Shows a title and a quantity EditText that passes control to a listener instead of opening the
 * soft keyboard. A tap or a focus gain hides the keyboard, moves focus to the whole row, and hands
 * the EditText to the listener. configurateItem only stores the SaleDetail and sets the title.
 * This class never sets or reads the field's text.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.ListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

public class OtherProductQuantityListItem extends RecyclerView.ViewHolder implements ListItemUpdatingListener<SaleDetail> {
    public interface OtherProductQuantityListItemListener {
        /** その他商品項目がタップされた。 */
        void onEditTextFocusChange(EditText v);
    }

    /**
     * May be null; taps then only hide the keyboard and move focus.
     */
    private OtherProductQuantityListItemListener mClickListener = null;

    private TextView mTitleTextView;
    /**
     * Public, and this class never sets its text, so any quantity it shows is written from
     * outside.
     */
    public EditText editText;
    public Spinner spinner;

    private SaleDetail mSaleDetail;

    public OtherProductQuantityListItem(final View itemView,
                                        OtherProductQuantityListItemListener listener) {
        super(itemView);
        mClickListener = listener;

        mTitleTextView = itemView.findViewById(R.id.cell_title_text_view);
        editText = itemView.findViewById(R.id.quantity_edit_text);
        // A tap always notifies the listener, even when the field already had focus.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager inputMethodManager = (InputMethodManager) itemView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays up.
                inputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                changeFocusToView(itemView);

                if (mClickListener != null) {
                    mClickListener.onEditTextFocusChange(editText);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final InputMethodManager inputMethodManager = (InputMethodManager) itemView.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                // Moving focus to the row makes the EditText lose focus again, which re-enters
                // this listener with hasFocus false.
                changeFocusToView(itemView);

                if (mClickListener != null) {
                    // Only a focus gain is reported, so the loss caused by changeFocusToView above
                    // sends no second callback.
                    if (hasFocus) mClickListener.onEditTextFocusChange(editText);
                }
            }
        });
        // The tag marks the EditText passed to the listener as coming from this kind of row.
        editText.setTag("OtherProductQuantityListItem");
    }

    public void configurateItem(String title,
                                SaleDetail sourceObject) {
        mSaleDetail = sourceObject;
        mTitleTextView.setText(title);
    }

    /**
     * The view is made focusable in both modes first, because requestFocus has no effect on a view
     * that cannot take focus.
     */
    private void changeFocusToView(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }
}
