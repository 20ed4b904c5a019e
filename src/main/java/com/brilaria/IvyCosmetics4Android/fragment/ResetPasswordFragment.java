/*
 * Screen for finishing a password reset. It takes the PasswordReset given to newInstance and
 * checks that the PIN and both password fields are filled and match. It then hashes the password
 * with a salt derived from the salesperson code and sends it through the data manager. The
 * completion callback is posted to the main thread; it hides the loading dialog, then either shows
 * success and clears the back stack or shows the error message.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.HashUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.UserRegisteringCondition;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.PasswordReset;
import com.google.gson.Gson;

/**
 * SMSで届いたPINコードと新しいパスワード(2回)を入力してパスワードを再設定するフラグメント
 */
public class ResetPasswordFragment extends FragmentBase {

    public static final String TAG = "ResetPasswordFragment";
    private static final String ARG_PASSWORD_RESET = "password_reset";

    private PasswordReset mPasswordReset;

    /**
     * onComplete work is posted through this handler, so the dialog and fragment calls run on the
     * main thread whichever thread delivers the result.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ResetPasswordFragment newInstance(PasswordReset passwordReset) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        // Kept in the arguments, which outlive a recreation of the fragment.
        Bundle arguments = new Bundle();
        // Serialized with Gson so the object fits in the Bundle as a String without having to be
        // Parcelable.
        arguments.putString(ARG_PASSWORD_RESET, new Gson().toJson(passwordReset));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // Rebuilt from the arguments each time the view is created.
        mPasswordReset = new Gson().fromJson(getArguments().getString(ARG_PASSWORD_RESET), PasswordReset.class);
        setToolBarTitle("パスワード再設定");

        final EditText pinCodeEditText = (EditText) view.findViewById(R.id.pin_code_edit_text);
        final EditText passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        final EditText passwordConfirmEditText = (EditText) view.findViewById(R.id.password_confirm_edit_text);
        Button resetButton = (Button) view.findViewById(R.id.reset_button);

        resetButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String pinCode = pinCodeEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // The empty check runs first, so a blank confirm field reports the missing-input
                // message rather than a mismatch.
                if (StringUtils.isEmpty(pinCode) || StringUtils.isEmpty(password)
                        || StringUtils.isEmpty(passwordConfirmEditText.getText().toString())) {
                    showAlert("入力エラー", "項目を全て入力してください。");
                    return;
                }
                // Exact, case-sensitive comparison with no trimming of spaces.
                if (!password.equals(passwordConfirmEditText.getText().toString())) {
                    showAlert("入力エラー", "パスワードが異なっています。");
                    return;
                }

                // SignUpFragment と同じく、ログインIDから作ったソルトでハッシュにしたパスワードだけを送る
                UserRegisteringCondition condition = new UserRegisteringCondition(mPasswordReset);
                // loginId must be set before the hash line, because the salt is derived from it.
                condition.loginId = mPasswordReset.salesPersonCode;
                condition.keyCode = pinCode;
                // The salt is the SHA-256 of the login id, and the password then goes through 1000
                // rounds of SHA-256 over salt plus hash.
                condition.password = HashUtils.getHash(HashUtils.getHashSalt(condition.loginId), password);

                // The loading dialog stays up until the posted callback hides it, on success or
                // failure.
                showLoadingDialog();
                getDataManager().resetPassword(condition, new DataManager.OnCompleteListener(ResetPasswordFragment.this) {
                    @Override
                    public void onComplete(final boolean success, Object result, final Throwable e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                if (success) {
                                    // The alert is shown before the back stack is cleared. Popping
                                    // with a null name and POP_BACK_STACK_INCLUSIVE removes every
                                    // entry.
                                    showAlert("パスワードを再設定しました。");
                                    // ログイン画面に戻る
                                    getActivity().getSupportFragmentManager()
                                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                } else {
                                    // A null error gives an empty message body.
                                    showAlert("パスワード再設定に失敗しました", e != null ? e.getMessage() : "");
                                }
                            }
                        });
                    }
                });
            }
        });

        return view;
    }
}
