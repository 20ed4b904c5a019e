/*
 * Login screen under AuthActivity. The login button accepts a code only if one of two StringUtils
 * checks passes. It then replaces the password with a salted hash and calls DataManager.login
 * while the loading spinner shows. On success it opens MainActivity and finishes the auth
 * activity; on failure it shows a toast with the error message. The sign-up and forgot-password
 * links set the AuthActivity title and swap the fragment container, adding to the back stack so
 * back returns here.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.AuthActivity;
import com.brilaria.IvyCosmetics4Android.activity.MainActivity;
import com.brilaria.IvyCosmetics4Android.common.HashUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.LoginCondition;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.result.LoginResult;

public class LoginFragment extends FragmentBase {
    public LoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);

        // Declared final so the click listener below can read both fields.
        final EditText salesPersonCodeEditText = (EditText)view.findViewById(R.id.sales_person_code_edit_text);
        final EditText passwordEditText = (EditText)view.findViewById(R.id.password_edit_text);

        Button logInButton = (Button)view.findViewById(R.id.log_in_button);

        logInButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                String code = salesPersonCodeEditText.getText().toString();
                // Either check accepts the code; a code that passes neither shows the format alert
                // in the else branch.
                if (StringUtils.checkManagerId(code) || StringUtils.checkManagerImId(code)) {
                    LoginCondition condition = new LoginCondition();
                    condition.loginId = code;

                    String password = passwordEditText.getText().toString();
                    // The salt comes from the login id, and only the resulting hash is stored in
                    // the condition, never the raw password.
                    String hashSalt = HashUtils.getHashSalt(condition.loginId);
                    condition.password = HashUtils.getHash(hashSalt, password);

                    // Shown before the request; the posted runnable hides it on both success and
                    // failure.
                    showLoadingDialog();

                    getDataManager().login(condition, new DataManager.OnCompleteListener<LoginResult>(LoginFragment.this) {
                        @Override
                        public void onComplete(final boolean succeeded,
                                               final LoginResult result,
                                               final Throwable error) {

                            // The result is posted to the main looper, so dialogs, the toast and
                            // activity changes run on the UI thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    if (succeeded) {
                                        Intent intent = new Intent(LoginFragment.this.getActivity(), MainActivity.class);
                                        LoginFragment.this.startActivity(intent);
                                        // Finishing the auth activity means pressing back from the
                                        // main screen does not return to login.
                                        LoginFragment.this.getActivity().finish();
                                    } else {
                                        // The one-argument showAlert shows a long toast, not a
                                        // dialog.
                                        showAlert(error.getMessage());
                                    }
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    });

                }
                else {
                    // The two-argument form opens a dialog with no delegate. The message lists the
                    // two accepted code formats: two uppercase letters with four digits, or one
                    // uppercase letter with five digits.
                    LoginFragment.this.showAlert("入力エラー", "登録番号は\n" +
                            "1.大文字のアルファベット２つ\n" +
                            "数字４桁\n" +
                            "2.大文字のアルファベット１つ\n" +
                            "数字５桁\n" +
                            "で構成されます");
                }
            }
        });

        Button signUpButton = (Button)view.findViewById(R.id.sign_up_button);

        signUpButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                ((AuthActivity)getActivity()).setTitle("ユーザー新規登録", "close");

                // Replaces the host's fragment container and adds the change to the back stack, so
                // back pops the sign-up screen and returns to this one.
                FragmentManager fm = LoginFragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment, new TemporalSignUpFragment());
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.textView_forget_password);

        textView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){

                ((AuthActivity)getActivity()).setTitle("パスワード再設定", "close");

                // Same replace-and-back-stack step as sign-up, showing the account check for
                // resetting the password.
                FragmentManager fm = LoginFragment.this.getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment, new ForgetPasswordCheckAccountFragment());
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        return view;

    }


    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
