/*
 * Drives a temporary-member sign-up form: the confirm button runs validateTemporalSignupInfo for
 * required fields, then checkInput for formats, copies four cleaned values into mTemporaryMember
 * and registers it asynchronously through DataManager. On success a SignUpWarningFragment is shown
 * with this fragment as its listener, and its onClick re-reads every view into a Bundle and
 * replaces this screen with SignUpFragment. The birthday comes from a DatePickerDialogFragment and
 * lives in mSelectDate, which onCreate seeds with a default. The views are bound in onCreateView
 * and stay in use until the hand-off, and onDestroy resets the host activity through
 * AuthActivity.loginStyle.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.AuthActivity;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Position;
import com.brilaria.IvyCosmetics4Android.model.TemporaryMember;
import com.brilaria.IvyCosmetics4Android.result.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TemporalSignUpFragment extends FragmentBase implements SignUpWarningFragment.OnClickListener {

    /**
     * Bound in onCreateView and read again in onClick after the registration round trip, so
     * onClick relies on these still pointing at the inflated views.
     */
    EditText salesPersonCodeEditText, nameEditText, registerPhoneNumberEditText;
    Spinner positionCodeSpinner;
    Spinner prefectureSpinner;
    EditText postalCode1EditText, postalCode2EditText, address1EditText, address2EditText;
    EditText phoneNumberEditText, emailEditText;
    SignUpWarningFragment signUpWarningFragment;
    TextView birthDayTextView;
    /**
     * Tied to the main looper, so the UI work in the registration callback runs on the main thread
     * whatever thread delivers onComplete.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Seeded in onCreate, replaced by the picker result and written to the Bundle in onClick as
     * epoch milliseconds under "birthDay".
     */
    Date mSelectDate;
    /**
     * Cached host activity; the birthday click uses it to reach the support fragment manager for
     * the picker dialog.
     */
    FragmentActivity context;
    DatePickerDialogFragment datePickerDialogFragment;
    /**
     * Created once per fragment instance; only salesPersonCode, memberName, phoneNumber and
     * memberPositionCode are filled before registration.
     */
    TemporaryMember mTemporaryMember;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTemporaryMember = new TemporaryMember();
        // GregorianCalendar months are zero-based, so (1980, 0, 1) is January 1, 1980 at local
        // midnight.
        mSelectDate = new Date(new GregorianCalendar(1980, 0, 1).getTimeInMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_temporal_sign_up, container, false);
        salesPersonCodeEditText = rootView.findViewById(R.id.sales_person_code_edit_text);

        nameEditText = rootView.findViewById(R.id.name_edit_text);
        registerPhoneNumberEditText = rootView.findViewById(R.id.register_phone_number_edit_text);

        postalCode1EditText = rootView.findViewById(R.id.postal_code1_edit_text);
        postalCode2EditText = rootView.findViewById(R.id.postal_code2_edit_text);
        address1EditText = rootView.findViewById(R.id.address1_edit_text);
        address2EditText = rootView.findViewById(R.id.address2_edit_text);

        phoneNumberEditText = rootView.findViewById(R.id.phone_number_edit_text);
        emailEditText = rootView.findViewById(R.id.email_edit_text);

        //--------------成为者属性下拉框设置--------------//
        positionCodeSpinner = rootView.findViewById(R.id.position_code_spinner);
        // The spinner shows position names, and the chosen name is mapped back to a code by
        // Position.getPositionCodeFromName, so both calls must agree on the names.
        ArrayAdapter<String> positionAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_common);
        positionAdapter.addAll(Position.getPositionNames());
        positionAdapter.setDropDownViewResource(R.layout.spinner_common);
        positionCodeSpinner.setAdapter(positionAdapter);
        // Selects by index, so the default entry depends on the order returned by
        // getPositionNames.
        positionCodeSpinner.setSelection(4);//给个默认选中值

        prefectureSpinner = rootView.findViewById(R.id.prefecture_spinner);
        String[] prefectures = getActivity().getResources().getStringArray(R.array.prefecture);
        // Arrays.asList gives a fixed-size list; copying it into an ArrayList hands the adapter a
        // resizable list.
        List<String> prefectureList = new ArrayList<>(Arrays.asList(prefectures));
        ArrayAdapter<String> prefectureAdapter = new ArrayAdapter<>(context, R.layout.spinner_common, prefectureList);
        prefectureAdapter.setDropDownViewResource(R.layout.spinner_common);
        prefectureSpinner.setAdapter(prefectureAdapter);

        birthDayTextView = rootView.findViewById(R.id.birthday_edit_text);
        birthDayTextView.setOnClickListener(birthDayTextViewClickListener);


        Button confirmButton = rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {


                // checkInput shows its own alert before returning false, so only the
                // required-field failure reaches the else branch below.
                if (validateTemporalSignupInfo()) { //非空判断
                    if (checkInput()) { //格式判断
                        // Input OK!
                        mTemporaryMember.salesPersonCode = StringUtils.removeSpace(salesPersonCodeEditText.getText().toString());
                        mTemporaryMember.memberName = StringUtils.removeSpace(nameEditText.getText().toString());
                        mTemporaryMember.phoneNumber = StringUtils.removeSpace(registerPhoneNumberEditText.getText().toString());
                        mTemporaryMember.memberPositionCode = Position.getPositionCodeFromName(positionCodeSpinner.getSelectedItem().toString());

                        // The dialog is hidden inside the posted runnable on both the success and
                        // the failure path.
                        showLoadingDialog();
                        getDataManager().registerTemporaryMember(mTemporaryMember, new DataManager.OnCompleteListener<Result>(TemporalSignUpFragment.this) {
                            @Override
                            public void onComplete(final boolean success, Result result, final Throwable e) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                        if (success) {
                                            // Confirmation of sign up!
                                            signUpWarningFragment = SignUpWarningFragment.newInstance(TemporalSignUpFragment.this);
                                            signUpWarningFragment.show(getFragmentManager());
                                        } else {
                                            // A failure that carries no Throwable still shows an
                                            // alert, with an empty message.
                                            showAlert(e != null ? e.getMessage() : "");
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    showAlert("登録情報が未入力です", "販売員コード、名前、住所、電話番号は必須項目です");
                }
            }
        });
        return rootView;
    }

    /*----------------------------------------------------------
        函数名：：birthDayTextViewClickListener
        函数概要：设置出生日期选择框
     ---------------------------------------------------------*/

    private View.OnClickListener birthDayTextViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // SELECT_DATE, as the date is always given, so that the shared default birthday stays.
            DatePickerDialogFragment.DateType type = DatePickerDialogFragment.DateType.SELECT_DATE;
            // onCreate always seeds mSelectDate, so in practice the else branch only repeats that
            // same January 1, 1980 default.
            if (mSelectDate != null) {
                type.setDate(mSelectDate);
            } else {
                type.setDate(new Date(new GregorianCalendar(1980, 0, 1).getTimeInMillis()));
            }
            // The picker reports the chosen date to datePickerSetListener, which updates both
            // mSelectDate and the label.
            datePickerDialogFragment = DatePickerDialogFragment.newInstance(type, datePickerSetListener);
            datePickerDialogFragment.show(context.getSupportFragmentManager());
        }
    };

    /*----------------------------------------------------------
        函数名：：datePickerSetListener
        函数概要：设置出生日期选择窗口
     ---------------------------------------------------------*/
    private DatePickerDialogFragment.OnDatePickerSetListener datePickerSetListener = new DatePickerDialogFragment.OnDatePickerSetListener() {
        @Override
        public void onDateSet(Date selectDate) {
            mSelectDate = selectDate;
            // The label shows only the year, month and day, while mSelectDate keeps the full Date
            // passed in.
            birthDayTextView.setText(DateUtils.stringWithFormat(selectDate, "yyyy年MM月dd日"));
        }
    };

    // 临时会员转入正式会员
    @Override
    public void onClick() {
        // signUpWarningFragment is only assigned after a successful registration, hence the null
        // check before dismissing.
        if (signUpWarningFragment != null) {
            signUpWarningFragment.dismiss();
        }
        SignUpFragment signUpFragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        // Values are re-read from the views rather than from mTemporaryMember, which holds only
        // four of them.
        bundle.putString("salesPersonCode", StringUtils.removeSpace(salesPersonCodeEditText.getText().toString()));
        bundle.putString("memberName", StringUtils.removeSpace(nameEditText.getText().toString()));
        bundle.putString("registerPhoneNumber", StringUtils.removeSpace(registerPhoneNumberEditText.getText().toString()));
        bundle.putString("memberPositionCode", Position.getPositionCodeFromName(positionCodeSpinner.getSelectedItem().toString()));

        bundle.putLong("birthDay", mSelectDate.getTime());

        // The two halves are joined with no separator, so "123" and "4567" become "1234567", the
        // seven-digit form that checkInput accepts.
        bundle.putString("postalCode", postalCode1EditText.getText().toString() + postalCode2EditText.getText().toString());
        bundle.putString("prefecture", prefectureSpinner.getSelectedItem().toString());
        bundle.putString("address1", StringUtils.trimSpace(address1EditText.getText().toString()));
        bundle.putString("address2", StringUtils.trimSpace(address2EditText.getText().toString()));

        bundle.putString("phoneNumber", StringUtils.removeSpace(phoneNumberEditText.getText().toString()));
        bundle.putString("email", StringUtils.removeSpace(emailEditText.getText().toString()));
        signUpFragment.setArguments(bundle);

        ((AuthActivity) getActivity()).setTitle("メール認証", "back");
        // The form goes on the back stack, so going back returns to this screen with its entries.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment, signUpFragment).addToBackStack(null).commit();

    }

    /*----------------------------------------------------------
        函数名：::validateTemporalSignupInfo
        函数概要：注册确认的时候验证是否输入了登录信息
     ---------------------------------------------------------*/

    private boolean validateTemporalSignupInfo() {
        // Required fields are the sales person code, name, office phone, both postal halves and
        // address1, where address1 counts as empty if it holds only spaces; the registration phone
        // is not checked here, but its format rule in checkInput rejects an empty value.
        if (StringUtils.isEmpty(salesPersonCodeEditText.getText().toString()) ||
                StringUtils.isEmpty(nameEditText.getText().toString()) ||
                StringUtils.isEmpty(phoneNumberEditText.getText().toString()) ||
                StringUtils.isEmpty(postalCode1EditText.getText().toString()) ||
                StringUtils.isEmpty(postalCode2EditText.getText().toString()) ||
                StringUtils.isEmpty(StringUtils.removeSpace(address1EditText.getText().toString()))) {
            return false;
        }
        return true;
    }

    /*----------------------------------------------------------
        函数名：::checkInput
        函数概要：验证输入格式
    ---------------------------------------------------------*/
    private boolean checkInput() {

        // The raw text passes if either checkManagerId or checkManagerImId accepts it; spaces are
        // not removed first.
        if (!StringUtils.checkManagerId(salesPersonCodeEditText.getText().toString()) && !StringUtils.checkManagerImId(salesPersonCodeEditText.getText().toString())) {
            showAlert("販売員コードが不正です", "販売員コードは\n1.大文字のアルファベット２つ\n数字４桁\n2.大文字のアルファベット１つ\n数字５桁\nで構成されます");
            return false;
        }

        //邮政号码验证
        if (!(postalCode1EditText.getText().toString().concat(postalCode2EditText.getText().toString())).matches("^[0-9]{7}$")) {
            showAlert("郵便番号が不正です", "数値のみで入力してください。");
            return false;
        }
        //以0开头的6至13位数字时通过
        if (!StringUtils.removeSpace(phoneNumberEditText.getText().toString()).matches("^[0][0-9]{5,12}$")) {
            showAlert("事業所電話番号が不正です", "市外局番を含め、数字のみで入力してください。");
            return false;
        }

        //第1位和第3位为0的11位数字时通过
        if (!StringUtils.removeSpace(registerPhoneNumberEditText.getText().toString()).matches("^[0][0-9][0][0-9]{8}$")) {
            showAlert("登録用電話番号が不正です", "数字のみで入力してください。\nSMSが受け取れる電話番号のみ入力可能です。");
            return false;
        }

        // && binds tighter than ||, so the alert shows when a non-empty address lacks the "@…."
        // shape, or when checkHalfWidthCharacters rejects the raw text; that second test runs even
        // when the field is empty.
        if (!emailEditText.getText().toString().isEmpty()
                && !StringUtils.removeSpace(emailEditText.getText().toString()).matches("^.*[@].*[.].*$")
                || !StringUtils.checkHalfWidthCharacters(emailEditText.getText().toString())) {
            showAlert("メールアドレスが不正です", "@以降も正しく入力してください。");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, every time this fragment is destroyed.
        AuthActivity.loginStyle();
    }
}
