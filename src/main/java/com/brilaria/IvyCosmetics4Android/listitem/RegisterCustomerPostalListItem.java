/*
 * Binds the two postal code entry fields of a customer registration row to a Customer. After every
 * edit, each field's watcher stores its own part and rebuilds the full postal code from both
 * parts. configurateItem copies the stored parts back into the fields when the row is bound.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.model.Customer;

public class RegisterCustomerPostalListItem extends RecyclerView.ViewHolder implements CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener {

    private EditText postal1EditText, postal2EditText;

    public RegisterCustomerPostalListItem(final View itemView, final Customer customer) {
        super(itemView);

        postal1EditText = itemView.findViewById(R.id.editText_postal_1);
        postal2EditText = itemView.findViewById(R.id.editText_postal_2);

        // Both watchers write into the customer captured here at construction, not the one later
        // passed to configurateItem. The full code is the plain concatenation of the two parts, so
        // parts "123" and "4567" give "1234567".
        postal1EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                 customer.setPostalCode1(editable.toString());
                 customer.setPostalCode(customer.getPostalCode1() + customer.getPostalCode2());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        postal2EditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                 customer.setPostalCode2(editable.toString());
                customer.setPostalCode(customer.getPostalCode1() + customer.getPostalCode2());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    public void configurateItem(Customer customer, CustomerRegisterRecyclerViewAdapter.ItemViewHolderType itemType) {
        // setText fires the watchers above, so binding also rewrites the captured customer's parts
        // and its combined code.
        postal1EditText.setText(customer.getPostalCode1());
        postal2EditText.setText(customer.getPostalCode2());
    }
}
