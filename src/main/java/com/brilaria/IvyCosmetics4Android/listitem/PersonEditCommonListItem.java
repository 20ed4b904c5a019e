/*
 * Binds a person-edit row with one text field to a field of mEditItemViewType. The constructor's
 * detailItemViewType chooses the field: the plain string value, address_1 or address_2. Each edit
 * writes the full text there. The row's title only chooses the field's hint. setInputValue fills
 * the field, which also passes through the watcher, so mEditItemViewType must be assigned before
 * it is called.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.fragment.PersonInfoEditFragment;

public class PersonEditCommonListItem extends PersonEditBaseListItem {

    private EditText valueEditText;

    /**
     * itemTitle is used only to pick the hint; detailItemViewType decides which field each edit
     * updates.
     */
    public PersonEditCommonListItem(View itemView,
                                    final PersonInfoEditFragment.EditItemViewType.DetailItemViewType detailItemViewType,
                                    String itemTitle){
        super(itemView);
        titleTextView = itemView.findViewById(R.id.cell_title_text_view);
        valueEditText = itemView.findViewById(R.id.cell_value_edit_text);

        setTextHint(itemTitle, detailItemViewType);

        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // DetailItemViewType values not listed here write nothing. For the address cases,
                // itemAddressValue must already exist, since its fields are assigned directly.
                switch (detailItemViewType){
                    case テキストフィールド:
                        mEditItemViewType.itemStringValue = editable.toString();
                        break;
                    case 市区町村:
                        mEditItemViewType.itemAddressValue.address_1 = editable.toString();
                        break;
                    case 建物部屋:
                        mEditItemViewType.itemAddressValue.address_2 = editable.toString();
                        break;
                }
            }
        });
    }

    /**
     * val must be a String, or the cast throws ClassCastException. Because setText fires
     * afterTextChanged, the value is also copied into mEditItemViewType.
     */
    public <T> void setInputValue(T val){
        String inputStr = (String)val;
        valueEditText.setText(inputStr);
    }

    /**
     * Picks a hint by exact title match; itemTitle must not be null. An unmatched title leaves the
     * hint unchanged. For "住所", only 市区町村 and 建物部屋 get a hint, and other types get none. Each hint
     * is passed through StringUtils.resizeString with 0.9f.
     */
    public void setTextHint(String itemTitle, PersonInfoEditFragment.EditItemViewType.DetailItemViewType type){
        if (itemTitle.equals("住所")) {
            switch (type) {
                case 市区町村:
                    valueEditText.setHint(StringUtils.resizeString("愛美市化粧", 0.9f));
                    break;
                case 建物部屋:
                    valueEditText.setHint(StringUtils.resizeString("1-1 アイビーマンション123号室", 0.9f));
                    break;
            }
        } else if (itemTitle.equals("電話")) {
            valueEditText.setHint(StringUtils.resizeString("0123456789", 0.9f));
        } else if (itemTitle.equals("携帯")) {
            valueEditText.setHint(StringUtils.resizeString("09099999999", 0.9f));
        } else if (itemTitle.equals("FAX")) {
            valueEditText.setHint(StringUtils.resizeString("0123456789", 0.9f));
        } else if (itemTitle.equals("メール")) {
            valueEditText.setHint(StringUtils.resizeString("xxx@zzz.com", 0.9f));
        } else if (itemTitle.equals("登録番号")) {
            valueEditText.setHint(StringUtils.resizeString("XX0000/X00000", 0.9f));
        } else if (itemTitle.equals("紹介者")) {
            valueEditText.setHint(StringUtils.resizeString("AA0000/A00000", 0.9f));
        }
    }
}
