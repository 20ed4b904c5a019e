/*
 * Shows a date row whose text opens a DatePickerDialogFragment when tapped. The picker starts from
 * the stored mEditItemViewType.itemDateValue, or from the DEFAULT_BIRTHDAY type when there is
 * none. A picked date is displayed and written back as the start of that day through
 * DateUtils.gmtDate. setInputValue only changes the displayed text.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;

import java.util.Date;

public class PersonEditDatePickerListItem extends PersonEditBaseListItem{

    private TextView birthdayTextView;
    private FragmentManager mFragmentManager;
    private DatePickerDialogFragment datePickerDialogFragment;

    public PersonEditDatePickerListItem(View itemView) {
        super(itemView);
        // The fragment manager is found only when the view's context is a FragmentActivity.
        // Otherwise a tap builds the dialog but never shows it.
        if (itemView.getContext() instanceof FragmentActivity) {
            mFragmentManager = ((FragmentActivity) itemView.getContext()).getSupportFragmentManager();
        }

        titleTextView = itemView.findViewById(R.id.cell_title_text_view);
        birthdayTextView = itemView.findViewById(R.id.textView_birthday);

        birthdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DatePickerDialogFragment.DateType defaultDateType  = DatePickerDialogFragment.DateType.DEFAULT_BIRTHDAY;
                // A stored date is converted with jstTimeDate before becoming the picker's
                // starting value, through SELECT_DATE so that the shared default stays. Without one,
                // the DEFAULT_BIRTHDAY type is used unchanged.
                if (mEditItemViewType.itemDateValue != null) {
                    defaultDateType = DatePickerDialogFragment.DateType.SELECT_DATE;
                    defaultDateType.setDate(DateUtils.jstTimeDate(mEditItemViewType.itemDateValue));
                }

                // A new dialog is created on every tap and replaces the one held in
                // datePickerDialogFragment.
                datePickerDialogFragment = DatePickerDialogFragment.newInstance(defaultDateType, new DatePickerDialogFragment.OnDatePickerSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        // The text shows the picked date itself. The stored value is
                        // DateUtils.startOfDay of that date, passed through DateUtils.gmtDate.
                        birthdayTextView.setText(DateUtils.stringWithFormat(date, "yyyy年MM月dd日"));
                        mEditItemViewType.itemDateValue = DateUtils.gmtDate(DateUtils.startOfDay(date));
                    }
                });

                if(mFragmentManager != null){
                    datePickerDialogFragment.show(mFragmentManager);
                }
            }
        });
    }

    /**
     * null clears the text. Any other value must be a Date, or the cast throws ClassCastException,
     * and is shown through DateUtils.jstJapaneseString. mEditItemViewType.itemDateValue is not
     * changed here.
     */
    public <T> void setInputValue(T val){
        Date date = (Date)val;
        if (date == null) {
            birthdayTextView.setText("");
            return;
        }
        birthdayTextView.setText(DateUtils.jstJapaneseString(date));
    }
}
