/*
 * Binds a one-line text row of the customer registration form to the Customer field chosen by
 * itemType. The constructor sets the title and a sample hint and installs a watcher that copies
 * every edit into the matching setter of the customer passed in. configurateItem later refills the
 * field from the customer it receives and picks the keyboard type. Only the 市区町村, 建物部屋, 電話 and メール
 * types are mapped; for any other type the row shows the title but neither reads nor writes a
 * field.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter.ItemViewHolderType;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;

public class RegisterCustomerCommonListItem extends RecyclerView.ViewHolder implements CustomerListItemUpdatingListener {
    private EditText valueEditText;
    private TextView titleTextView;

    /**
     * The watcher keeps the customer and itemType captured here, not those later passed to
     * configurateItem, so a holder that is bound again still writes to this customer.
     */
    public RegisterCustomerCommonListItem(View itemView, final Customer customer, final ItemViewHolderType itemType) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.cell_title_text_view);
        valueEditText = itemView.findViewById(R.id.cell_value_edit_text);

        /// Setting Title and TextHint
        titleTextView.setText(itemType.title());
        setTextHint(itemType);

        /// Adding TextChangedListener
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString();
                switch (itemType) {
                    case 市区町村:
                        customer.setAddress1(inputText);
                        break;
                    case 建物部屋:
                        customer.setAddress2(inputText);
                        break;
                    case 電話:
                        customer.setPhoneNumber(inputText);
                        break;
                    case メール:
                        customer.setEmail(inputText);
                        break;
                    default: break;
                }
            }
        });
    }

    /**
     * Only the two address types get a hint, scaled to 0.9 through StringUtils.resizeString; other
     * types leave the hint unchanged.
     */
    public void setTextHint(ItemViewHolderType itemType) {
        switch (itemType) {
            case 市区町村:
                valueEditText.setHint(StringUtils.resizeString("愛美市化粧", 0.9f));
                break;
            case 建物部屋:
                valueEditText.setHint(StringUtils.resizeString("1-1 アイビーマンション123号室", 0.9f));
                break;
            default:
                break;
        }
    }

    @Override
    public void configurateItem(Customer customer, ItemViewHolderType itemType) {
        titleTextView.setText(itemType.title());
        switch (itemType) {
            case 市区町村:
                // setText fires the watcher, which writes the same text back into the customer
                // captured at construction.
                valueEditText.setText(customer.getAddress1());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 建物部屋:
                valueEditText.setText(customer.getAddress2());
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 電話:
                valueEditText.setText(customer.getPhoneNumber());
                // TYPE_CLASS_PHONE brings up a phone keypad instead of the full keyboard.
                valueEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case メール:
                valueEditText.setText(customer.getEmail());
                // Combining the text class with the email variation gives a keyboard suited to
                // email addresses.
                valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                break;
        }
    }
}
