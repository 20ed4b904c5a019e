/*
 * Shows a full-screen PayPal confirmation dialog with settlement-confirm, sale-register and close
 * buttons, and returns the pressed button as an int to its target fragment. The confirm flag
 * passed to newInstance decides which step is active. True enables settlement confirm and gives
 * close the stop-payment label; false enables sale register instead. Each click dismisses the
 * dialog, and close maps to BUTTON_SETTLEMENT_CANCEL or BUTTON_CLOSE by that same flag.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilaria.IvyCosmetics4Android.R;

/**
 * PaypalConfirmDialogFragment
 * 
 * PayPal決済の確認Dialog
 * (Settlement Confirm / Sale Register / Close の押下結果を親Fragmentへ戻す)
 */
public class PaypalConfirmDialogFragment extends BaseDialogFragment {

    private static final String ARGUS_URL = "ARGUS_URL";
    /**
     * Key for the flag that onCreateDialog reads to choose which step is active.
     */
    private static final String ARGUS_CONFIRM = "ARGUS_CONFIRM";

    /**
     * リスナーインターフェース
     */
    public interface PaypalConfirmClickListener {
        /**
         * ボタンをタップした時に画面をクローズして呼ばれる
         *
         * @param buttonType 押下されたボタン種別
         */
        void onPaypalConfirmButtonClick(int buttonType);

    }

    /** Settlement Confirm ボタン種別 */
    public static final int BUTTON_SETTLEMENT_CONFIRM = 1;

    /** Sale Register ボタン種別 */
    public static final int BUTTON_SALE_REGISTER = 2;

    /** Settlement Cancel ボタン種別 */
    public static final int BUTTON_SETTLEMENT_CANCEL = 3;

    /** 閉じるボタン種別 */
    public static final int BUTTON_CLOSE = 4;

    /** 決済 Confirm ボタン */
    Button mSettlementConfirmButton;

    /** Sale Register ボタン */
    Button mSaleRegisterButton;

    /** Close ボタン */
    Button mCloseButton;

    /**
     * Set in onCreateDialog from the arguments and read again by the click listener to choose the
     * close type, so a click depends on onCreateDialog having run.
     */
    Boolean mConfirm;

    /** リスナーインターフェース */
    private PaypalConfirmClickListener mListener;

    /** インスタンス生成 */
    static public <T extends FragmentBase & PaypalConfirmClickListener> PaypalConfirmDialogFragment newInstance(String mUrl, T targetFragment, boolean confirm) {
        // newInstance always sets arguments, so getArguments in onCreateDialog has a Bundle to
        // read from.
        Bundle args = new Bundle();
        args.putString(ARGUS_URL, mUrl);
        args.putBoolean(ARGUS_CONFIRM, confirm);
        PaypalConfirmDialogFragment fragment = new PaypalConfirmDialogFragment();
        fragment.setArguments(args);
        // A null target leaves mListener null, and clicks then only close the dialog.
        if (targetFragment != null) {
            fragment.setTargetFragment(targetFragment, 0);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance's generic bound makes the target a PaypalConfirmClickListener, which this
        // cast relies on.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            mListener = (PaypalConfirmClickListener)targetFragment;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログの生成
        Dialog dialog = new Dialog(getActivity());

        // ダイアログの初期化
        setCancelable(false);
        Window window = dialog.getWindow();
        // requestFeature has to come before setContentView, so the window is set up first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(R.layout.dialog_paypal_confirm);

        // UIの取得
        mCloseButton = (Button)dialog.findViewById(R.id.close_button);
        mSaleRegisterButton = (Button)dialog.findViewById(R.id.sale_register_button);
        mSettlementConfirmButton = (Button)dialog.findViewById(R.id.settlement_confirm_button);

        // ボタン押下処理の設定
        mCloseButton.setOnClickListener(buttonClickListener);
        mSaleRegisterButton.setOnClickListener(buttonClickListener);
        mSettlementConfirmButton.setOnClickListener(buttonClickListener);

        TextView paypalConfirmTextView = (TextView) dialog.findViewById(R.id.paypal_confirm_text_view);
        TextView saleRegisterTextView = (TextView) dialog.findViewById(R.id.sale_register_text_view);
        TextView saleRegisterAllowTextView = (TextView) dialog.findViewById(R.id.sale_register_allow_text_view);

        // A missing key would read as false, which gives the sale-register layout.
        mConfirm = getArguments().getBoolean(ARGUS_CONFIRM);
        // Confirm step: settlement confirm is sea blue and enabled, sale register is gray and
        // disabled, and close is relabelled to stop the payment. The confirm and allow texts are
        // dark, and the register text is gray.
        if(mConfirm){
            mSettlementConfirmButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_sea_blue_button, null));
            mSaleRegisterButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_heavy_gray_button, null));
            mSaleRegisterButton.setEnabled(false);

            mCloseButton.setText("決済を中断");
            paypalConfirmTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_heavy));
            saleRegisterTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.heavy_gray));
            saleRegisterAllowTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_heavy));
        } else {
            // Register step: settlement confirm is gray and disabled, sale register is light red
            // and enabled, and the text colours are the reverse of the confirm step.
            mSettlementConfirmButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_heavy_gray_button, null));
            mSettlementConfirmButton.setEnabled(false);
            mSaleRegisterButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.common_light_red_button, null));

            paypalConfirmTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.heavy_gray));
            saleRegisterTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color_heavy));
            saleRegisterAllowTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.heavy_gray));
            mCloseButton.setText("閉じる");
        }

        return dialog;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, getClass().getName());
    }

    /**
     * ボタン押下時の処理
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            dismiss();

            // buttonType stays 0 only for a view that matches none of the three buttons.
            int buttonType = 0;
            if (v == mSettlementConfirmButton) {
                buttonType = BUTTON_SETTLEMENT_CONFIRM;
            } else if (v == mSaleRegisterButton) {
                buttonType = BUTTON_SALE_REGISTER;
            } else if (v == mCloseButton) {
                // The same close button reports different types. Example: with mConfirm true it
                // sends 3 (BUTTON_SETTLEMENT_CANCEL), with false it sends 4 (BUTTON_CLOSE).
                if(mConfirm) {
                    buttonType = BUTTON_SETTLEMENT_CANCEL;
                } else {
                    buttonType = BUTTON_CLOSE;
                }
            }

            // The listener is called for every button, close included, with no check for type 0.
            if (mListener != null) {
                mListener.onPaypalConfirmButtonClick(buttonType);
            }
        }
    };

}
