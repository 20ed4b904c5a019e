/*
 * Binds a spinner row of the registration form to the customer's sex or prefecture. The
 * constructor picks the list by itemType, either the Sex strings from Customer.PositionCode or the
 * prefecture string array resource, and hands it to the adapter. A selection writes the entry at
 * that position to the customer, and configurateItem moves the spinner to the customer's stored
 * value. Only the list for the chosen type is filled; the other list field stays null.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter.ItemViewHolderType;
import com.brilaria.IvyCosmetics4Android.model.Customer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegisterCustomerDropDownListItem extends RecyclerView.ViewHolder implements CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener {
    private Context mContext;
    private TextView mTitleTextView;
    private Spinner mSpinner;
    private List<String> sexes;
    private List<String> prefectures;
    private Customer mCustomer;
    private ItemViewHolderType mItemType;

    public RegisterCustomerDropDownListItem(View itemView, Customer customer, ItemViewHolderType itemType) {
        super(itemView);
        mContext = itemView.getContext();
        mItemType = itemType;
        mCustomer = customer;

        // For types other than 性別 and 都道府県 the spinner is given this empty list.
        List<String> itemList = new ArrayList<String>();
        switch (itemType) {
            case 性別:
                itemList = Customer.PositionCode.Sex.getStringArray();
                sexes = itemList;
                break;
            case 都道府県:
                String[] prefecturesStringArray = mContext.getResources().getStringArray(R.array.prefecture);
                prefectures = new ArrayList<>(Arrays.asList(prefecturesStringArray));
                itemList = prefectures;
                break;
            default:
                break;
        }

        mTitleTextView = itemView.findViewById(R.id.cell_title_text_view);
        mSpinner = itemView.findViewById(R.id.spinner_customer_sex_and_prefectures);

        // The title comes from itemType.toString(), not title() as in the other registration rows.
        mTitleTextView.setText(itemType.toString());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_common, itemList);
        adapter.setDropDownViewResource(R.layout.spinner_common);
        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
    }

    private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSpinner.setSelection(position);

            switch (mItemType) {
                case 性別:
                    // Writes to mCustomer, the customer given to the constructor.
                    mCustomer.setSex(sexes.get(position));
                    break;
                case 都道府県:
                    mCustomer.setPrefecture(prefectures.get(position));
                    break;
                default: break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    @Override
    public void configurateItem(Customer customer, ItemViewHolderType itemType) {
        mTitleTextView.setText(itemType.toString());
        int index = 0;
        // The branch follows mItemType from construction; the itemType argument only sets the
        // title.
        switch (mItemType) {
            case 性別:
                // indexOf gives -1 when the stored value is not in the list, and that -1 goes
                // unchanged to setSelection; for other types index stays 0.
                index = sexes.indexOf(customer.getSex());
                break;
            case 都道府県:
                index = prefectures.indexOf(customer.getPrefecture());
                break;
            default: break;
        }
        mSpinner.setSelection(index);
    }
}
