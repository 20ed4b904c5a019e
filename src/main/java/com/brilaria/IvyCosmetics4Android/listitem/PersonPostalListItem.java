/*
 * Binds the two postal-code EditTexts in both directions. setInputValue puts a PersonAddress into
 * the fields, and each field's watcher copies its text back into the item's address after every
 * change.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.PersonAddress;

/**
 * Postal-code row of the address editor. Its two fields write into
 * mEditItemViewType.itemAddressValue.postcalCode_1 and postcalCode_2.
 */
public class PersonPostalListItem extends PersonEditBaseListItem {

    private EditText postal1EditText, postal2EditText;

    public PersonPostalListItem(View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.cell_title_text_view);
        postal1EditText = itemView.findViewById(R.id.editText_postal_1);
        postal2EditText = itemView.findViewById(R.id.editText_postal_2);

        // The watchers are added once in the constructor, so each edit writes into whatever
        // mEditItemViewType holds at the time of the edit.
        postal1EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Stores the full text after every change, so an emptied field becomes an empty
                // string, not null.
                mEditItemViewType.itemAddressValue.postcalCode_1 = editable.toString();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        postal2EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                mEditItemViewType.itemAddressValue.postcalCode_2 = editable.toString();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Receives the whole PersonAddress. setText fires the watchers, which write the same values
     * back.
     */
    @Override
    public <T> void setInputValue(T val) {
        // The cast is unchecked; any argument other than a PersonAddress throws
        // ClassCastException.
        PersonAddress address = (PersonAddress) val;
        // A null code shows as an empty field, which the watcher then writes back as an empty
        // string.
        postal1EditText.setText(address.postcalCode_1);
        postal2EditText.setText(address.postcalCode_2);
    }
}
