/*
 * Lets the user choose a start and end date and returns them to the calling activity. Dates come
 * from the arguments or, if no start date is given, default to today's start through one month
 * from now. Tapping either label opens DatePickerDialogFragment, and the picked date, moved to the
 * start of its day, replaces that field and its label. The settings button checks that the start
 * is not after the end, then returns both dates with DATE_RANGE_CONDITION_RESULT_CODE and finishes
 * the activity.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangeConditionFragment
        extends FragmentBase {
    public static final int DATE_RANGE_CONDITION_RESULT_CODE = 2001;
    public static final String ARGS_FROM_DATE = "ARGS_FROM_DATE";
    public static final String ARGS_TO_DATE = "ARGS_TO_DATE";

    private TextView dateFromTextView;
    private TextView dateToTextView;
    private Button settingsButton;

    private Date mFromDate;
    private Date mToDate;
    private SimpleDateFormat mDateFormat;

    private DatePickerDialogFragment mDatePickerDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument gives null, which makes onCreateView apply the defaults.
        mFromDate = (Date) getArguments().getSerializable(ARGS_FROM_DATE);
        mToDate = (Date) getArguments().getSerializable(ARGS_TO_DATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date_range_condition, container, false);
        dateFromTextView = (TextView) view.findViewById(R.id.date_from_text_view);
        dateToTextView = (TextView) view.findViewById(R.id.date_to_text_view);
        settingsButton = (Button) view.findViewById(R.id.settings_button);
        // Only the start date is checked, so a given end date is replaced whenever the start is
        // missing; the default end keeps the current time of day, so at 14:30 the range runs from
        // 00:00 today to 14:30 one month later.
        if (mFromDate == null) {
            Date now = new Date();
            mFromDate = DateUtils.startOfDay(now);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            mToDate = calendar.getTime();
        }

        // Formats with the device's default locale; the same formatter also labels picked dates.
        mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        dateFromTextView.setText(mDateFormat.format(mFromDate));
        dateToTextView.setText(mDateFormat.format(mToDate));

        dateFromTextView.setOnClickListener(onClickListener);
        dateToTextView.setOnClickListener(onClickListener);
        settingsButton.setOnClickListener(onClickListener);
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == dateFromTextView) {
                DatePickerDialogFragment.DateType dateType = DatePickerDialogFragment.DateType.SELECT_DATE;
                // Seeds the picker with the current start date before it opens.
                dateType.setDate(mFromDate);
                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(dateType, new DatePickerDialogFragment.OnDatePickerSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        // Picked dates are moved to the start of the day, so the same day chosen
                        // for both ends gives equal dates that pass the range check.
                        mFromDate = DateUtils.startOfDay(date);
                        dateFromTextView.setText(mDateFormat.format(mFromDate));
                    }
                });
                mDatePickerDialogFragment.show(getChildFragmentManager());
            } else if (view == dateToTextView) {
                DatePickerDialogFragment.DateType dateType2 = DatePickerDialogFragment.DateType.SELECT_DATE;
                // Seeds the picker with the current end date.
                dateType2.setDate(mToDate);
                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(dateType2, new DatePickerDialogFragment.OnDatePickerSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        mToDate = DateUtils.startOfDay(date);
                        dateToTextView.setText(mDateFormat.format(mToDate));
                    }
                });
                mDatePickerDialogFragment.show(getChildFragmentManager());
            } else if (view == settingsButton) {
                // compareTo is positive only when the start is after the end; equal dates are
                // accepted.
                if (mFromDate.compareTo(mToDate) > 0) {
                    showAlert("入力エラー", "検索期間の範囲が不正です");
                    return;
                }
                Intent intent = new Intent();
                // Dates are put as Serializable extras under the same keys the fragment reads from
                // its arguments.
                intent.putExtra(ARGS_FROM_DATE, mFromDate);
                intent.putExtra(ARGS_TO_DATE, mToDate);
                getActivity().setResult(DATE_RANGE_CONDITION_RESULT_CODE, intent);
                getActivity().finish();
            }
        }
    };
}
