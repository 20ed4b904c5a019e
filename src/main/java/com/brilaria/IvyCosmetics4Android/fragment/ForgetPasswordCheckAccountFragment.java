/*
 * Collects a salesperson code, name and phone number, checks them locally, then asks the server
 * through the data manager whether they match before moving on to PIN entry. The send button
 * builds a new PasswordReset from the fields. It shows an alert on empty or malformed input, or
 * else calls authForPasswordReset behind a loading dialog. The callback is posted to the main
 * looper, where failure shows an alert and success shows a popup. The popup's button, through
 * onAlertButtonClick, swaps in ResetPasswordFragment with the same request object.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.AuthActivity;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.PasswordReset;

/**
 * アカウントの存在を確認しSMSを送信し、認証するIDを入力するまでのフラグメント
 */
public class ForgetPasswordCheckAccountFragment extends FragmentBase implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    public static final String TAG = "ForgetPasswordCheckAccountFragment";
    private View view = null;

    /**
     * Built on each send tap; onAlertButtonClick passes it on, so a send must have built it first.
     */
    private PasswordReset mPasswordReset;
    /**
     * Bound to the main looper so the server callback can touch views and dialogs whatever thread
     * it arrives on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public ForgetPasswordCheckAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // This event is triggered soon after onCreate().
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_forget_password_check_account, container, false);
        setToolBarTitle("パスワード再設定");

        final EditText salesPersonCodeEditText = (EditText)view.findViewById(R.id.sales_person_code_edit_text);
        final EditText salesPersonNameEditText = (EditText)view.findViewById(R.id.sales_person_name_edit_text);
        final EditText salesPersonPhoneNumberEditText = (EditText)view.findViewById(R.id.sales_person_phone_number_edit_text);

        Button sendResetButton = (Button)view.findViewById(R.id.send_reset_button);

        sendResetButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A fresh object on each tap, so values from an earlier attempt never carry over.
                mPasswordReset = new PasswordReset();
                // パスワード再設定要求データに入力内容をセット
                mPasswordReset.salesPersonCode = salesPersonCodeEditText.getText().toString();
                mPasswordReset.memberName = salesPersonNameEditText.getText().toString();
                mPasswordReset.memberPhoneNumber = salesPersonPhoneNumberEditText.getText().toString();

                // Emptiness of all three fields is checked first, so the phone format check in the
                // next branch only ever sees a non-empty number.
                if (StringUtils.isEmpty(mPasswordReset.salesPersonCode) ||
                        StringUtils.isEmpty(mPasswordReset.memberName) ||
                        StringUtils.isEmpty(mPasswordReset.memberPhoneNumber)) {
                    // 未入力エラー
                    showAlert("入力エラー", "項目を全て入力してください。");
                }
                else if (!StringUtils.checkMobileTel(mPasswordReset.memberPhoneNumber)) {
                    // 電話番号使用不可
                    showAlert("登録用電話番号が不正です", "数字のみで入力してください。\nSMSが受け取れる電話番号のみ入力可能です。");
                }
                else {
                    // The loading dialog is hidden inside the posted callback on both the success
                    // and the failure path.
                    showLoadingDialog();
                    // リクエストに該当するユーザーが存在するかサーバーに問合せする
                    getDataManager().authForPasswordReset(mPasswordReset, new DataManager.OnCompleteListener(ForgetPasswordCheckAccountFragment.this) {
                        @Override
                        public void onComplete(final boolean success, Object result, final Throwable e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    if (!success) {
                                        // Every failure shows the same mismatch message; neither
                                        // result nor e is read.
                                        showAlert("", "仮登録データが一致しません。");
                                    }
                                    else {
                                        // The popup reports its button press back to this fragment
                                        // through onAlertButtonClick.
                                        PopupAlertDialogFragment.newInstance(
                                                "送信完了",
                                                "入力された電話番号へ\nSMSを送信いたしました。",
                                                "SMSに記載されている\nPINコードを次の画面で\n入力してください。",
                                                true,
                                                2,
                                                ForgetPasswordCheckAccountFragment.this
                                        ).show(getActivity().getSupportFragmentManager());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        AuthActivity.loginStyle();
    }

    /**
     * Ignores which button and tag arrive: any press sets the back-style title and replaces this
     * fragment with ResetPasswordFragment carrying mPasswordReset, and addToBackStack lets the
     * back action return here.
     */
    @Override
    public void onAlertButtonClick(int alertButton, int tag) {
        // タイトルを設定
        ((AuthActivity)getActivity()).setTitle("パスワード再設定", "back");
        // フラグメントを入れ替え
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment, ResetPasswordFragment.newInstance(mPasswordReset))
                .addToBackStack(null)
                .commit();
    }
}
