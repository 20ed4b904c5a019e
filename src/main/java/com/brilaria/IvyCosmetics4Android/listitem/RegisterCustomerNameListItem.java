/*
 * Edits a two-part name, family and given, in the registration form for either the 名前 row or the
 * 名前フリガナ row. Each field's watcher stores its own part on the customer and then rebuilds the
 * combined value from both stored parts, read back through the Tmp getters. The combined value
 * therefore reflects both fields after either one changes. For the reading row, the combined value
 * drops the separating space when the part just edited is empty. Edits to the given reading also
 * recompute the customer's initial index from the kana list taken from the DataManager.
 * configurateItem refills both fields from the stored parts.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter.ItemViewHolderType;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;

import java.util.ArrayList;
import java.util.List;

public class RegisterCustomerNameListItem extends RecyclerView.ViewHolder implements CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener {
    private TextView titleTextView;
    public EditText lastNameTextView;
    public EditText firstNameTextView;
    private TextView requireMark;

    /**
     * Replaced in the constructor by the local data manager's list, which is later handed to
     * setInitialIndex.
     */
    private List<String> kataganaList = new ArrayList<>();
    private DataManager mDataManager;

    public RegisterCustomerNameListItem(View itemView, final Customer customer, final ItemViewHolderType itemType, DataManager dataManager) {
        super(itemView);
        mDataManager = dataManager;
        kataganaList = dataManager.getLocalDataManager().getInitailKataganaList();

        titleTextView = itemView.findViewById(R.id.cell_title_text_view);
        lastNameTextView = itemView.findViewById(R.id.last_name_edit_text);
        firstNameTextView = itemView.findViewById(R.id.first_name_edit_text);
        requireMark = itemView.findViewById(R.id.textView_require_mark);

        titleTextView.setText(itemType.title());
        // The required mark is hidden by comparing the shown title with the literal "名前(フリガナ)", so
        // this depends on itemType.title() producing exactly that text.
        if (titleTextView.getText().toString().equals("名前(フリガナ)")) {
            requireMark.setVisibility(View.GONE);
        }

        /// Adding TextChangedListener
        lastNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                switch (itemType) {
                    case 名前:
                        customer.setLastName(s.toString());
                        // The name is always joined with a space, even when a part is empty:
                        // family "Yamada" with an empty given part gives "Yamada ".
                        customer.setName(customer.getLastNameTmp() + " " + customer.getFirstNameTmp());
                        break;
                    case 名前フリガナ:
                        customer.setLastNameRuby(s.toString());
                        // Unlike the plain name, the reading leaves out the space when the family
                        // part is empty: "" and "タロウ" give "タロウ".
                        if (customer.getLastNameRubyTmp().equals("")) {
                            customer.setNameRuby(customer.getFirstNameRubyTmp());
                        } else {
                            customer.setNameRuby(customer.getLastNameRubyTmp() + " " + customer.getFirstNameRubyTmp());
                        }
                        break;
                    default: break;
                }
            }
        });

        firstNameTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                switch (itemType) {
                    case 名前:
                        customer.setFirstName(s.toString());
                        customer.setName(customer.getLastNameTmp() + " " + customer.getFirstNameTmp());
                        break;
                    case 名前フリガナ:
                        customer.setFirstNameRuby(s.toString());
                        // Mirrors the family watcher: an empty given reading leaves only the
                        // family reading, with no trailing space.
                        if (customer.getFirstNameRubyTmp().equals("")) {
                            customer.setNameRuby(customer.getLastNameRubyTmp());
                        } else {
                            customer.setNameRuby(customer.getLastNameRubyTmp() + " " + customer.getFirstNameRubyTmp());
                        }
                        // Only edits to the given reading recompute the initial index; changing
                        // the family reading alone leaves the index as it was.
                        customer.setInitialIndex(kataganaList);
                        break;
                    default: break;
                }
            }
        });
    }

    @Override
    public void configurateItem(Customer customer, ItemViewHolderType itemType) {
        // Each setText below fires its watcher, so refilling the fields also rebuilds the combined
        // value on the customer captured at construction.
        titleTextView.setText(itemType.title());
        switch (itemType) {
            case 名前:
                lastNameTextView.setText(customer.getLastNameTmp());
                firstNameTextView.setText(customer.getFirstNameTmp());
                break;
            case 名前フリガナ:
                lastNameTextView.setText(customer.getLastNameRubyTmp());
                firstNameTextView.setText(customer.getFirstNameRubyTmp());
                break;
            default: break;
        }
    }
}
