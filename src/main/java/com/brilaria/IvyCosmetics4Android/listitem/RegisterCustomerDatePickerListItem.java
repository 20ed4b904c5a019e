/*
 * Lets the user pick a customer's birthday in a dialog and shows it as text in the format
 * yyyy年MM月dd日. A tap on the text opens a DatePickerDialogFragment through the FragmentManager
 * given at construction, and the chosen date is both displayed and written to the customer.
 * configurateItem treats a birthday equal to DateUtils.initDate() as unset: it stores the
 * DEFAULT_BIRTHDAY date instead and shows empty text.
 */
package com.brilaria.IvyCosmetics4Android.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;

import java.util.Date;

public class RegisterCustomerDatePickerListItem extends RecyclerView.ViewHolder implements CustomerRegisterRecyclerViewAdapter.CustomerListItemUpdatingListener {
    private TextView birthdayTextView;
    private DatePickerDialogFragment datePickerDialogFragment;
    private FragmentManager mFragmentManager;

    public RegisterCustomerDatePickerListItem(View itemView, final Customer customer, FragmentManager fragmentManager) {
        super(itemView);
        mFragmentManager = fragmentManager;

        birthdayTextView = itemView.findViewById(R.id.textView_birthday);

        /// Adding onClickListener
        birthdayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date dateKey = customer.getBirthday();
                // With no birthday the picker opens on DEFAULT_BIRTHDAY's date. Otherwise it opens
                // on the stored birthday, through SELECT_DATE so that the shared default stays.
                DatePickerDialogFragment.DateType dateType = DatePickerDialogFragment.DateType.DEFAULT_BIRTHDAY;
                if (dateKey != null) {
                    dateType = DatePickerDialogFragment.DateType.SELECT_DATE;
                    dateType.setDate(dateKey);
                }

                // A new fragment is built on each tap, and the field keeps only the latest one.
                datePickerDialogFragment = DatePickerDialogFragment.newInstance(dateType, new DatePickerDialogFragment.OnDatePickerSetListener() {
                    @Override
                    public void onDateSet(Date selectDate) {
                        birthdayTextView.setText(DateUtils.stringWithFormat(selectDate, "yyyy年MM月dd日"));
                        customer.setBirthday(selectDate);
                    }
                });
                datePickerDialogFragment.show(mFragmentManager);
            }
        });
    }

    @Override
    public void configurateItem(Customer customer, CustomerRegisterRecyclerViewAdapter.ItemViewHolderType itemViewHolderType) {
        // The birthday must be non-null here, since compareTo is called on it directly.
        Date birthday = customer.getBirthday();
        if (birthday.compareTo(DateUtils.initDate()) == 0) {
            // After this the customer holds the default date while the text is cleared, so the row
            // still looks empty until the user picks a date.
            customer.setBirthday(DatePickerDialogFragment.DateType.DEFAULT_BIRTHDAY.getDate());
            birthdayTextView.setText("");
        } else {
            birthdayTextView.setText(DateUtils.stringWithFormat(birthday, "yyyy年MM月dd日"));
        }
    }
}
