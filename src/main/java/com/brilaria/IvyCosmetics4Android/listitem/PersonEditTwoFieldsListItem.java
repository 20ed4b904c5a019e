/*
 * Edits one value through two text fields and keeps mEditItemViewType in step on every edit. For
 * the row whose title equals the 名前 detail title, each field is stored on its own in
 * tmpStringValue1 and tmpStringValue2. For any other title the two fields are joined into
 * itemStringValue with one space. setInputValue works the other way, splitting a stored string at
 * spaces to refill the fields. The watchers pick their branch from titleTextView's text, so the
 * title has to be in place before the fields change for the right branch to run.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.fragment.PersonInfoEditFragment;

public class PersonEditTwoFieldsListItem extends PersonEditBaseListItem {
    private EditText valueEditText1;
    private EditText valueEditText2;

    public PersonEditTwoFieldsListItem(View itemView, final PersonInfoEditFragment.EditItemViewType.DetailItemViewType detailItemViewType) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.cell_title_text_view);

        valueEditText1 = itemView.findViewById(R.id.first_edit_text);
        valueEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The branch is chosen by comparing the displayed title text with the 名前 title,
                // not by a stored type.
                if (titleTextView.getText().toString().equals(PersonInfoEditFragment.EditItemViewType.DetailItemViewType.名前.title())) {
                    mEditItemViewType.tmpStringValue1 = valueEditText1.getText().toString();
                } else {
                    // valueEditText2 is only assigned further down, yet reading it here works
                    // because the watcher runs on later edits, after the constructor has finished.
                    // Example: first field empty and second "Taro" gives "Taro"; "Yamada" and
                    // "Taro" give "Yamada Taro".
                    if (valueEditText1.getText().toString().equals("")) {
                        mEditItemViewType.itemStringValue = valueEditText2.getText().toString();
                    } else {
                        mEditItemViewType.itemStringValue = valueEditText1.getText().toString() + " " + valueEditText2.getText().toString();
                    }
                }
            }
        });

        valueEditText2 = itemView.findViewById(R.id.second_edit_text);
        valueEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (titleTextView.getText().toString().equals(PersonInfoEditFragment.EditItemViewType.DetailItemViewType.名前.title())) {
                    mEditItemViewType.tmpStringValue2 = valueEditText2.getText().toString();
                } else {
                    // Mirrors the first watcher: an empty second field leaves just the first
                    // field's text, so "Yamada" and "" give "Yamada".
                    if (valueEditText2.getText().toString().equals("")) {
                        mEditItemViewType.itemStringValue = valueEditText1.getText().toString();
                    } else {
                        mEditItemViewType.itemStringValue = valueEditText1.getText().toString() + " " + valueEditText2.getText().toString();
                    }
                }
            }
        });
    }

    @Override
    public <T> void setInputValue(T value) {
        // Null, empty or all-space input returns early and leaves both fields as they are.
        if (value == null) return;

        String inputValue = (String) value;
        if (inputValue.replace(" ", "").equals("")) {
            return;
        } else if (inputValue.contains(" ")) {
            // Only the first two space-separated parts are used, so "Yamada Taro Jr" fills
            // "Yamada" and "Taro" and drops "Jr"; a leading space gives an empty first part.
            String[] split = inputValue.split(" ");
            // Each setText fires the watchers above, so filling the fields also rewrites the
            // values in mEditItemViewType.
            valueEditText1.setText(split[0]);
            // a trailing space leaves no second part after split
            if (split.length > 1 && !split[1].isEmpty()) {
                valueEditText2.setText(split[1]);
            }
        } else {
            valueEditText1.setText(inputValue);
        }
    }
}
