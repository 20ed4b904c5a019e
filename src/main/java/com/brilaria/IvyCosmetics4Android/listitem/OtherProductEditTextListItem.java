/*
 * Binds a title and a free-text field to a SaleDetail's product name. configurateItem stores the
 * object and fills the field. Every later edit writes the full text back through setProductName.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.ListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

public class OtherProductEditTextListItem extends RecyclerView.ViewHolder implements ListItemUpdatingListener<SaleDetail> {
    private TextView mTitleTextView;
    private EditText mEditText;

    private SaleDetail mSaleDetail;

    public OtherProductEditTextListItem(final View itemView) {
        super(itemView);

        mTitleTextView = itemView.findViewById(R.id.cell_title_text_view);
        mEditText = itemView.findViewById(R.id.cell_value_edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mSaleDetail must already have been set by configurateItem, or this call has no
                // object to write to.
                mSaleDetail.setProductName(editable.toString());
            }
        });
    }

    public void configurateItem(String title,
                                SaleDetail sourceObject) {
        mSaleDetail = sourceObject;
        mTitleTextView.setText(title);
        // mSaleDetail is stored first because setText fires afterTextChanged, which writes the
        // same name straight back into this object.
        mEditText.setText(sourceObject.getProductName());
    }
}
