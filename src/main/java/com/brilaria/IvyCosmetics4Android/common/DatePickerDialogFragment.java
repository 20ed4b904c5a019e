/*
 * Dialog fragment that shows a date picker and reports the chosen day to a listener as a Date at
 * 00:00 in the device time zone. The picker opens at the date from a DateType, or at today when
 * the type gives none. newInstance stores the type, the optional year-only mode and the listener
 * in fields, and show then displays the dialog. In year-only mode, onCreateDialog hides the
 * platform's month and day views by looking up their system ids.
 */
package com.brilaria.IvyCosmetics4Android.common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日付選択ダイアログです。選んだ日付(00:00)を OnDatePickerSetListener に返します
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "DatePickerDialogFragment";

    /**
     * ダイアログを開いたときの日付の種類
     */
    public enum DateType {
        /**
         * Enum constants are shared singletons. Calling setDate on one changes the starting date
         * for every later dialog that uses that type.
         */
        DEFAULT_BIRTHDAY(new GregorianCalendar(1980, Calendar.JANUARY, 1).getTime()), // 誕生日の初期値
        SELECT_DATE(null); // 指定がなければ今日

        private Date date;

        DateType(Date date) {
            this.date = date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        /**
         * A null date, which SELECT_DATE has until setDate is called, falls back to the current
         * time at the moment of the call.
         */
        public Date getDate() {
            return date != null ? date : new Date();
        }
    }

    /**
     * 選択する項目
     */
    public enum SelectType {
        ONLY_YEAR // 年のみ
    }

    public interface OnDatePickerSetListener {
        void onDateSet(Date date);
    }

    private DateType mDateType;
    private SelectType mSelectType; // null なら年月日
    private OnDatePickerSetListener mListener;

    public static DatePickerDialogFragment newInstance(DateType dateType, OnDatePickerSetListener listener) {
        return newInstance(dateType, null, listener);
    }

    public static DatePickerDialogFragment newInstance(DateType dateType, SelectType selectType, OnDatePickerSetListener listener) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.mDateType = dateType;
        fragment.mSelectType = selectType;
        fragment.mListener = listener;
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // A null type leaves the calendar at the current time.
        if (mDateType != null) {
            calendar.setTime(mDateType.getDate());
        }
        // The month passed here is Calendar's zero-based month, which DatePickerDialog also
        // expects.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (mSelectType == SelectType.ONLY_YEAR) {
            // 年だけを選べるように月・日の欄を隠す
            DatePicker datePicker = dialog.getDatePicker();
            hideField(datePicker, "month");
            hideField(datePicker, "day");
        }
        return dialog;
    }

    private void hideField(DatePicker datePicker, String name) {
        // Looks up the framework's view id by name. If the id is 0 or no view matches, the field
        // is left as it is, and the full picker shows.
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        View field = id != 0 ? datePicker.findViewById(id) : null;
        if (field != null) {
            field.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // With no listener, the selection is dropped.
        if (mListener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear zeroes the time fields, so the result is midnight of the chosen day rather
            // than the chosen day at the current time of day.
            calendar.clear();
            calendar.set(year, month, dayOfMonth);
            mListener.onDateSet(calendar.getTime());
        }
    }
}
