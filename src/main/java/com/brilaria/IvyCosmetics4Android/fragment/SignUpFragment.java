/*
 * Completes registering a new user. Member details come from the fragment arguments, and the two
 * password fields and the key code come from the screen. After validation, the password is hashed
 * with a salt derived from the login id and sent through DataManager.registerUser. The result is
 * handled on the main thread through a Handler: success starts MainActivity and finishes the
 * current activity, and failure shows the error message.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.AuthActivity;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.HashUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.UserRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.result.Result;

import java.util.Date;

public class SignUpFragment extends FragmentBase
        implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    EditText password1EditText;
    EditText password2EditText;
    EditText keyCodeEditText;

    /**
     * Bound to the main looper in the constructor so that the registration callback, whatever
     * thread it arrives on, can update the UI.
     */
    Handler mainHandler;

    public SignUpFragment() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        password1EditText = (EditText) view.findViewById(R.id.password1_edit_text);
        password2EditText = (EditText)view.findViewById(R.id.password2_edit_text);
        keyCodeEditText = (EditText)view.findViewById(R.id.keycode_edit_text);

        Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The member is built from the arguments before validation runs; the creator of
                // this fragment must supply these keys, because args is used without a null check.
                Member member = new Member();

                Bundle args = getArguments();
                member.realmSet$salesPersonCode(args.getString("salesPersonCode"));
                member.realmSet$name(args.getString("memberName"));
                member.realmSet$positionCode(args.getString("memberPositionCode"));
                // birthDay is read as epoch milliseconds; a missing key yields 0 through the
                // getLong default and is then passed through DateUtils.gmtDate.
                member.realmSet$birthday(DateUtils.gmtDate(new Date(args.getLong("birthDay"))));
                member.realmSet$postalCode(args.getString("postalCode"));
                member.realmSet$prefecture(args.getString("prefecture"));
                member.realmSet$address1(args.getString("address1"));
                member.realmSet$address2(args.getString("address2"));
                member.realmSet$phoneNumber(args.getString("phoneNumber"));
                member.realmSet$email(args.getString("email"));
                member.realmSet$registerPhoneNumber(args.getString("registerPhoneNumber"));
                member.realmSet$tradeName("");

                UserRegisteringCondition condition = new UserRegisteringCondition(member);

                // Returns before any hashing or network call when validation fails, showing the
                // input alert instead.
                if (!validateSignupInfo()) {
                    validateAlert();
                    return;
                }

                Log.d("AAA", "SUCCESS");
                condition.keyCode = keyCodeEditText.getText().toString();

                // The login id is the sales person code, and the salt derives from it; only the
                // first password field is hashed, since validation has already required the second
                // to match.
                condition.loginId = member.realmGet$salesPersonCode();
                condition.password = HashUtils.getHash(HashUtils.getHashSalt(condition.loginId), password1EditText.getText().toString());

                // The loading dialog is hidden inside the posted runnable whether registration
                // succeeds or fails.
                showLoadingDialog();
                getDataManager().registerUser(condition, new DataManager.OnCompleteListener<Result>(SignUpFragment.this) {
                    @Override
                    public void onComplete(final boolean success, Result result, final Throwable throwable) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (success) {
                                    Intent intent1 = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent1);
                                    getActivity().finish();
                                } else {
                                    // Shows the throwable's message, or an empty message when no
                                    // throwable was given.
                                    showAlert(throwable != null ? throwable.getMessage() : "");
                                }
                            }
                        });
                    }
                });
            }
        });

        return view;
    }

    private boolean validateSignupInfo() {
        // All three fields must be non-empty and both passwords must match exactly; e.g. "abc" and
        // "abc " fail because the comparison includes spaces.
        if (!StringUtils.isEmpty(password1EditText.getText().toString()) &
        !StringUtils.isEmpty(password2EditText.getText().toString()) &
        !StringUtils.isEmpty(keyCodeEditText.getText().toString())) {
            return password1EditText.getText().toString().equals(password2EditText.getText().toString());
        }

        return false;
    }

    private void validateAlert() {
        // Passes this fragment as the button listener; onAlertButtonClick below has an empty body,
        // so the alert only informs.
        PopupAlertDialogFragment.newInstance("入力項目が正しくありません",
                "全ての項目を入力してくださ\nい。\nまた、パスワードが異なってい\nないか確認してください",
                true,
                this).show(getFragmentManager());
    }

    @Override
    public void onAlertButtonClick(int alertButton, int tag) { }

    /**
     * When the fragment is destroyed, restores the title on the host, which must be an
     * AuthActivity for the cast to succeed, passing the "close" argument.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AuthActivity)getActivity()).setTitle("ユーザー新規登録", "close");
    }
}
