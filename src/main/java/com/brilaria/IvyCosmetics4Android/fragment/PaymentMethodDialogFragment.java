/*
 * Shows a full-screen dialog for picking a PayPal payment method (Web, QR or mail) and reports the
 * choice as an int code to the fragment that created it. newInstance stores the customer in the
 * arguments and sets the caller as target fragment. onCreate then casts that target to
 * PaymentMethodClickListener and reads the customer back, which lets onCreateDialog disable the
 * mail choice. Every click dismisses the dialog first and then maps the clicked view to
 * BUTTON_WEB, BUTTON_QR or BUTTON_MAIL; cancel maps to no code, so no callback follows.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.model.Customer;

/**
 * PaymentMethodDialogFragment
 * 
 * PayPal決済の支払い方法（Web / QR / メール）を選択するDialog
 */
public class PaymentMethodDialogFragment extends BaseDialogFragment {

    /**
     * Bundle key under which newInstance stores the Customer and onCreate reads it back.
     */
    private static final String ARGS_CUSTOMER = "ARGS_CUSTOMER";

    /**
     * リスナーインターフェース
     */
    public interface PaymentMethodClickListener {
        /**
         * Paymentボタンをクリックした時に画面をクローズして呼ばれる
         *
         * @param buttonType 押下されたボタン種別
         */
        void onPaymentMethodButtonClick(int buttonType);
    }

    /** 決済Webページ ボタン種別 */
    public static final int BUTTON_WEB = 1;

    /** QRコード ボタン種別 */
    public static final int BUTTON_QR = 2;

    /** メール ボタン種別 */
    public static final int BUTTON_MAIL = 3;

    /** webボタン */
    private RelativeLayout mButtonWeb;

    /** QRボタン */
    private RelativeLayout mButtonQR;

    /** メールボタン */
    private RelativeLayout mButtonMail;

    /** キャンセルボタン */
    Button mCancelButton;

    /** メールボタンのメッセージ */
    private TextView mButtonMailTextView;

    /** リスナーインターフェース */
    private PaymentMethodClickListener mListener;

    /** メールボタン有効判定用カスタマー情報 */
    private Customer mCustomer;

    /** インスタンス生成 */
    static public <T extends FragmentBase & PaymentMethodClickListener> PaymentMethodDialogFragment newInstance(T targetFragment, Customer customer) {
        // The customer goes into the arguments Bundle, not a field, so it is still there when the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        PaymentMethodDialogFragment fragment = new PaymentMethodDialogFragment();
        args.putSerializable(ARGS_CUSTOMER, customer);
        fragment.setArguments(args);
        // With a null target, mListener stays null and every button only closes the dialog.
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, 0);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target was set in newInstance, whose generic bound guarantees it implements
        // PaymentMethodClickListener, so this cast holds for instances built there.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            mListener = (PaymentMethodClickListener)targetFragment;
        }

        // If arguments are absent, mCustomer stays null.
        if (getArguments() != null) {
            mCustomer = (Customer)getArguments().getSerializable(ARGS_CUSTOMER);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログの生成
        Dialog dialog = new Dialog(getActivity());

        // ダイアログの初期化
        setCancelable(false);
        // setCancelable(false) above means back and outside touches do not close the dialog; only
        // the buttons do, through dismiss in the click listener.
        Window window = dialog.getWindow();
        // requestFeature must run before setContentView, which is why the window is set up first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background and MATCH_PARENT size let the layout draw its own panel
        // over the whole screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_paypal_payment_method);

        // UIの取得
        mButtonWeb = (RelativeLayout)dialog.findViewById(R.id.button_web);
        mButtonQR = (RelativeLayout)dialog.findViewById(R.id.button_qr);
        mButtonMail = (RelativeLayout)dialog.findViewById(R.id.button_mail);
        // The cancel button shares the click listener but gets no button type there.
        mCancelButton  = (Button)dialog.findViewById(R.id.button_cancle);
        mButtonMailTextView = (TextView)dialog.findViewById(R.id.button_mail_text_view);

        // ボタン押下処理の設定
        mButtonWeb.setOnClickListener(buttonClickListener);
        mButtonQR.setOnClickListener(buttonClickListener);
        mButtonMail.setOnClickListener(buttonClickListener);
        mCancelButton.setOnClickListener(buttonClickListener);

        // 既定IDのカスタマー、またはメールアドレス未登録の場合はメール送信ボタンを使用不可にする。
        if (mCustomer.getId().equals("00000000-0000-0000-0000-000000000000") || mCustomer.getEmail().equals("") ){
            // Only the mail choice is turned off, and its label turns heavy_gray so it looks
            // unavailable; Web and QR stay enabled.
            mButtonMail.setEnabled(false);
            mButtonMailTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.heavy_gray));
        }
        return dialog;
    }

    /**
     * Uses the class name as the fragment tag.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, getClass().getName());
    }

    /**
     * ボタン押下時の処理
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The dialog closes before the listener runs, and it closes for every button, cancel
            // included.
            dismiss();

            // 0 means no method chosen; it stays 0 for the cancel button.
            int buttonType = 0;
            if (v == mButtonWeb) {
                buttonType = BUTTON_WEB;
            } else if (v == mButtonQR) {
                buttonType = BUTTON_QR;
            } else if (v == mButtonMail) {
                buttonType = BUTTON_MAIL;
            }

            // Cancel (type 0) or a missing target ends here, with only the dismissal.
            if (mListener != null && buttonType != 0) {
                mListener.onPaymentMethodButtonClick(buttonType);
            }
        }
    };

}
