/*
 * Binds a spinner row in the person-edit list to a list of strings and writes the chosen entry
 * back into mEditItemViewType, the item state this class shares with PersonEditBaseListItem. The
 * constructor fills the spinner from the given list and attaches the selection listener.
 * setInputValue moves the spinner to match an incoming string. The listener then stores the entry
 * at the selected position, either as a plain string for DropDown items or as the address
 * prefecture for Address items. The adapter, setInputValue and the listener all index the same
 * list, so positions line up.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;

import java.util.Iterator;
import java.util.List;

public class PersonEditDropDownListItem extends PersonEditBaseListItem {
    private Context mContext;
    private Spinner mSpinner;
    private List<String> mSpinnerItems;

    public PersonEditDropDownListItem(View itemView, List<String> spinnerItems) {
        super(itemView);
        mContext = itemView.getContext();

        mSpinnerItems = spinnerItems;
        titleTextView = itemView.findViewById(R.id.cell_title_text_view);
        mSpinner = itemView.findViewById(R.id.spinner_customer_sex_and_prefectures);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(R.layout.spinner_common);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
    }

    @Override
    public <T> void setInputValue(T value) {
        String typeValue = (String) value;
        int index;

        // For the item titled "仕入先" a partial match is enough, and the first entry containing
        // typeValue wins: items ["A-1", "B-2"] with value "B" give index 1. With no match the loop
        // runs to the end and tmpIndex equals the size, which becomes -1, the same value indexOf
        // gives for other titles.
        if (mEditItemViewType.itemTitle.equals("仕入先")) {
            int tmpIndex = 0;
            Iterator it = this.mSpinnerItems.iterator();
            while (it.hasNext()) {
                String type = (String) it.next();
                if (type.contains(typeValue)) break;
                tmpIndex++;
            }
            index= tmpIndex < this.mSpinnerItems.size() ? tmpIndex : -1;
        } else {
            index = this.mSpinnerItems.indexOf(typeValue);
        }
        mSpinner.setSelection(index);
    }

    private AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSpinner.setSelection(position);

            // Only DropDown and Address items record the selection; for any other view type the
            // listener changes nothing in the item state.
            switch (mEditItemViewType) {
                case DropDown:
                    mEditItemViewType.itemStringValue = mSpinnerItems.get(position);
                    break;
                case Address:
                    mEditItemViewType.itemAddressValue.prefecture = mSpinnerItems.get(position);
                    break;
                default: break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };
}
