/*
 * Shows the screen that waits for a customer to approve a PayPal payment, either after a mail with
 * the payment URL was sent or while a QR code of that URL is on screen. onCreate reads the URL,
 * type, payment id, sale, receipt and lists from the arguments and sets the toolbar title.
 * onCreateView builds the views, draws the QR code for QR_TYPE and calls preparationMessage, which
 * shows or hides parts according to mType. Pressing confirm asks PaymentManager for the payment
 * state: the first consenting reply switches mType to DONE and redraws, and a later confirm opens
 * PaypalConfirmationFragment. The back key asks before finishing the activity.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.common.BitmapUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.PaymentManager;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * PayPal決済承認待ち画面
 */
public class PaypalAcknowledgmentFragment extends FragmentBase implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    /**
     * Argument keys read in onCreate; the caller must put each value under these names.
     */
    public static final String ARGUS_PAYMENT_URL = "ARGUS_PAYMENT_URL";
    public static final String ARGUS_PAYMENT_TYPE = "ARGUS_PAYMENT_TYPE";
    public static final String ARGUS_PAYMENT_ID = "ARGUS_PAYMENT_ID";
    public static final String ARGUS_PAYMENT_RECEIPT = "ARGUS_PAYMENT_RECEIPT";
    public static final String ARGUS_PAYMENT_SALE = "ARGUS_PAYMENT_SALE";
    public static final String ARGUS_PAYMENT_RECEIPT_ARRAY = "ARGUS_PAYMENT_RECEIPT_ARRAY";
    public static final String ARGUS_PAYMENT_SALE_DETAIL_ARRAY = "ARGUS_PAYMENT_SALE_DETAIL_ARRAY";
    public static final String ARGUS_PAYMENT_MESSAGE = "ARGUS_PAYMENT_MESSAGE";
    /**
     * Values of mType: MAIL_TYPE and QR_TYPE come from the arguments, and DONE is set only in
     * retrievePayPalPayment after the payment reports consent.
     */
    private final String MAIL_TYPE ="MAIL_TYPE";
    private final String QR_TYPE ="QR_TYPE";
    private final String DONE ="DONE";
    /**
     * Toolbar titles: the QR and mail ones are set in onCreate, and the done one in
     * preparationMessage.
     */
    private final String QRMessage ="QR コードで読み込む";
    private final String mailMessage ="メールで URL を送信";
    private final String doneMessage ="PayPal決済承認完了";
    /**
     * mType decides what preparationMessage shows and which path the click listener takes.
     */
    private String mType;
    private String mUrl;
    private String mPaymentId;
    /**
     * Filled from the retrieve response and passed on to PaypalConfirmationFragment.
     */
    private String mPayerId;
    /**
     * Text put on the clipboard by the copy button.
     */
    private String mMessage;
    private TextView mMessageText;
    private RelativeLayout mExplanatoryText;
    private RelativeLayout mQR;
    private Button mButtonConfirm;
    private Button mButtonCopy;
    private LinearLayout mDefaultMessege;
    private ImageView mPaymentHeader;
    private ImageView mQRImageView;
    private Sale mSale;
    private Receipt mReceipt;
    private ArrayList<Receipt> mReceipts;
    private ArrayList<SaleDetail> mSaleDetails;
    /**
     * The host activity, cast in onCreate; it must be a SubActivity for setToolBarTitle to be
     * reachable.
     */
    private SubActivity mActivity;
    private View view;

    /**
     * The framework needs a no-argument constructor to recreate fragments, so all data arrives
     * through the arguments.
     */
    public PaypalAcknowledgmentFragment(){

    }

    /**
     * Fragment生成時に呼ばれる
     *
     * @param savedInstanceState インスタンス生成時に保持していたBundle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key missing from the arguments leaves its field null.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARGUS_PAYMENT_URL);
            mType = getArguments().getString(ARGUS_PAYMENT_TYPE);
            mPaymentId = getArguments().getString(ARGUS_PAYMENT_ID);
            mReceipt = (Receipt)getArguments().getSerializable(ARGUS_PAYMENT_RECEIPT);
            mSale = (Sale)getArguments().getSerializable(ARGUS_PAYMENT_SALE);
            mReceipts = (ArrayList<Receipt>)getArguments().getSerializable(ARGUS_PAYMENT_RECEIPT_ARRAY);
            mSaleDetails = (ArrayList<SaleDetail>)getArguments().getSerializable(ARGUS_PAYMENT_SALE_DETAIL_ARRAY);
            mMessage = getArguments().getString(ARGUS_PAYMENT_MESSAGE);
        }

        // Only the mail and QR types set a title here; the DONE title is set later in
        // preparationMessage.
        mActivity = (SubActivity)getActivity();
        if(mType.equals(MAIL_TYPE)) {
            mActivity.setToolBarTitle(mailMessage);
        } else if (mType.equals(QR_TYPE)){
            mActivity.setToolBarTitle(QRMessage);
        }
    }

    /**
     * パーツ生成
     *
     * @param inflater           レイアウトファイルの展開を行うLayoutInflater
     * @param container          親ViewGroup
     * @param savedInstanceState 前回のインスタンス保存状態
     *
     * @return 展開されたView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_paypal_acknowledgment_view, container, false);
        // The root view must be focusable and focused to receive key events, so that onKeyListener
        // sees the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(onKeyListener);
        mMessageText = (TextView) view.findViewById(R.id.message_text);
        mQRImageView = (ImageView)view.findViewById(R.id.qr_image_view);
        mExplanatoryText = (RelativeLayout) view.findViewById(R.id.explanatory_text);
        mQR = (RelativeLayout) view.findViewById(R.id.qr);
        mDefaultMessege = (LinearLayout)view.findViewById(R.id.default_messege);
        mPaymentHeader = (ImageView)view.findViewById(R.id.payment_header);
        mButtonConfirm = (Button)view.findViewById(R.id.button_confirm);
        mButtonCopy = (Button)view.findViewById(R.id.button_copy);

        //クリックイベント追加
        mButtonConfirm.setOnClickListener(onClickListener);
        mButtonCopy.setOnClickListener(onClickListener);

        // The QR bitmap is a third of the screen width, truncated. Example: a 1080 px wide screen
        // gives (int)(1080 × 0.33) = (int)356.4 = 356 px; the height in sizeP.y is not used.
        if(mType.equals(QR_TYPE)) {
            Display disp = getActivity().getWindowManager().getDefaultDisplay();
            Point sizeP = new Point();
            disp.getSize(sizeP);
            sizeP.x = (int)(sizeP.x * 0.33);
            mQRImageView.setImageBitmap(BitmapUtils.generateQR(mUrl, sizeP.x));
        }

        // Called only after every view is found, because it changes their text and visibility.
        preparationMessage();

        return view;
    }

    /**
     * Sets the message and hides parts by mType, and always returns null. MAIL hides the QR area,
     * QR hides the explanatory text, and DONE hides both plus the default message, replaces the
     * header image and relabels confirm. Any other type leaves the layout untouched.
     */
    public String preparationMessage() {
        switch(mType){
            case MAIL_TYPE:
                mMessageText.setText("顧客宛てにメールを送信しました。");
                mQR.setVisibility(View.GONE);
                break;
            case QR_TYPE:
                mMessageText.setText("QRコードからPayPalご登録完了後、");
                mExplanatoryText.setVisibility(View.GONE);
                break;
            case DONE:
                mActivity.setToolBarTitle(doneMessage);
                mMessageText.setText("PayPalの決済承認が正常に完了しました。\n「決済内容確認」を押してください。");
                mExplanatoryText.setVisibility(View.GONE);
                mQR.setVisibility(View.GONE);
                mDefaultMessege.setVisibility(View.GONE);
                mButtonConfirm.setText("決済内容確認");
                mPaymentHeader.setImageResource(R.drawable.center);
                break;
            default:
                break;
        }

        return null;
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode,  KeyEvent event) {
            // 戻るボタンのイベントはダイアログを表示
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN) {
                // Reacting only to ACTION_DOWN opens one popup per press instead of one on press
                // and one on release; returning true stops the default back handling.
                PopupAlertDialogFragment.newInstance("PayPal決済中断", "決済処理を中断します。\n本当によろしいですか?",  "中断する", new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                    @Override
                    public void onAlertButtonClick(int button, int tag) {
                        if (button == AlertDialog.BUTTON_POSITIVE) {
                            // Only the positive button leaves: the activity finishes with result
                            // code 9001, and any other choice keeps this screen.
                            getActivity().setResult(9001);
                            getActivity().finish();
                        }
                    }
                }).show(getFragmentManager());
                return true;
            }
            return false;
        }
    };

    // クリックイベント定義
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View control) {
            // In the DONE state only the confirm button reacts and copy is ignored; in the other
            // states the handler branches on the view id.
            if(mType.equals(DONE)){
                if(mButtonConfirm == control){
                    retrievePayPalPayment();
                }
            } else {
                switch (control.getId()) {
                    case R.id.button_confirm:
                        retrievePayPalPayment();
                        break;
                    case R.id.button_copy:
                        // URI型「text/uri-list」のClipData.Item作成
                        ClipData.Item item = new ClipData.Item(mMessage);
                        String[] mimeTypes =  {"text/uri-list"};
                        ClipDescription desc = new ClipDescription("text_data", mimeTypes);
                        ClipData cd = new ClipData(desc, item);
                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(cd);
                        Toast.makeText(getContext(), "メールの内容をコピーしました。", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    private void retrievePayPalPayment() {
        // The loading dialog shown here is hidden only inside the callback, on the main thread.
        showLoadingDialog();

        getDataManager().getPaymentManager().retrievePayPalPayment(this, mPaymentId, new PaymentManager.OnRetrieveCompleteListener() {
            @Override
            public void onComplete(final boolean success, final String payerId, final String state, Customer customer, Throwable error) {
                // Posting to the main looper runs the view and dialog changes on the UI thread,
                // whatever thread calls onComplete.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        // Only the DidConsentNotExecute state counts as approval. The success
                        // flag, customer and error are not consulted, and any other state shows
                        // the error popup.
                        if (PaymentManager.PayPalPaymentStatus.rawOf(state) == PaymentManager.PayPalPaymentStatus.DidConsentNotExecute) {
                            mPayerId = payerId;
                            // When no PayPal amount is recorded, the whole balance becomes the
                            // PayPal amount; for example, a balance of 5000 with payments of 0
                            // gives payments of 5000. BigDecimal.equals also compares scale, so a
                            // stored 0.00 does not match ZERO.
                            if(mReceipt.getPaypalPayments().equals(BigDecimal.ZERO)) {
                                mReceipt.setPaypalPayments(mReceipt.getBalance());
                            }

                            // Approval works in two steps: the first consenting reply only
                            // switches to the DONE screen. A confirm pressed in DONE queries again
                            // and, if the payment still consents, pushes
                            // PaypalConfirmationFragment with the payer id.
                            if (!mType.equals(DONE)) {
                                mType = DONE;
                                preparationMessage();
                            } else {
                                preparationMessage();
                                PaypalConfirmationFragment paypalFragment = PaypalConfirmationFragment.newInstance(mSale, mReceipt, mReceipts, mSaleDetails, mPaymentId, mPayerId);
                                pushFragment(paypalFragment);
                            }
                            // PopupAlertダイアログ
                        } else {
                            // The popup uses tag 1 and reports to this fragment, whose
                            // onAlertButtonClick does nothing, so closing it returns to this
                            // screen and confirm can be pressed again.
                            PopupAlertDialogFragment.newInstance("PayPal決済承認エラー", "同意を確認できませんでした。\n再度ご確認ください。", "閉じる", 1, 1, PaypalAcknowledgmentFragment.this).show(getFragmentManager());
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the result of the error popup from retrievePayPalPayment; the body is empty, so the
     * popup only closes.
     */
    @Override
    public void onAlertButtonClick(int button, int tag) {

    }

}
