/*
 * Shows a PayPal payment for the user to confirm, executes it, saves the resulting sale, and then
 * switches the screen to printing receipts and invoices. Arguments built by newInstance are read
 * in onCreate into the sale, the receipt, the payment and payer ids, and two Realm lists, and
 * onCreateView fills in the customer and totals from them. The confirm button runs
 * executePayPalPayment, which executes and then retrieves the payment. On the main thread it then
 * either calls registerSale directly or first asks in a dialog whether to attach a matched
 * customer, after which onAlertButtonClick calls registerSale. The flag mPaymentFinish is set only
 * after a successful registration and decides what the back key does.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.OnSingleClickListener;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.PaymentManager;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.brilaria.IvyCosmetics4Android.printer.PrinterManager;

import io.realm.RealmList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the alert listener itself so that the customer-match dialog, shown with this fragment
 * as listener, reports its button back through onAlertButtonClick.
 */
public class PaypalConfirmationFragment extends FragmentBase implements PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {
    /**
     * Result set on the hosting activity when the user leaves with the back key after the payment
     * has finished.
     */
    public static final int RESULT_CODE = 9000;

    /**
     * Tag passed with the customer-match dialog so that onAlertButtonClick can tell its clicks
     * apart from any other dialog's.
     */
    private static final int REGISTER_CUSTOMER_ALERT_TAG=100;
    private static final String TITLE_PAYMENT_CONFIRM = "PayPal 決済内容確認";
    private static final String TITLE_PAYMENT_FINISH = "PayPal 決済完了";

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARGS_SALE = "ARGS_SALE";
    private static final String ARGS_RECEIPT ="ARGS_RECEIPT";
    private static final String ARGS_RECEIPT_LIST = "ARGS_RECEIPT_LIST";
    private static final String ARGS_SALE_DETAIL_LIST = "ARGS_SALE_DETAIL_LIST";
    private static final String ARGS_PAYMENT_ID = "ARGS_PAYMENT_ID";
    private static final String ARGS_PAYER_ID = "ARGS_PAYER_ID";

    private View view;
    private SubActivity mActivity;
    private PaypalConfirmationFragmentListener mListener;

    private RelativeLayout headerLayout;
    private LinearLayout confirmLayout;
    private LinearLayout printLayout;
    private Sale mSale;
    private Receipt mReceipt;
    /**
     * Built in onCreate from the argument ArrayLists. registerSale appends mReceipt to the receipt
     * list and attaches both lists to mSale.
     */
    private RealmList<Receipt> mReceiptList;
    private RealmList<SaleDetail> mSaleDetailList;
    private String mPaymentId;
    private String mPayerId;
    /**
     * Set as a side effect of createConfirmationCustomerInfoMassage, so it holds the customer
     * shown in the dialog when onAlertButtonClick copies it into the sale.
     */
    private Customer mCustomerInfo;
    /**
     * Customer returned by the PayPal retrieve call; it may be null when that call fails.
     */
    private Customer mGuestCustomer;
    /**
     * Becomes true only in registerSale's callback, once the registered sale comes back with
     * receipts; the back key checks it.
     */
    private Boolean mPaymentFinish = false;

    private TextView nameTextView;
    private TextView honorificTextView;
    private TextView positionTextView;
    private TextView excludingTaxAmountTextView;
    private TextView excludingTaxDiscountAmountTextView;
    private TextView taxTextView;
    private TextView totalAmountTextView;
    private TextView paymentAmountTextView;
    private TextView balanceTextView;
    private TextView balanceTitleTextView;

    private Button confirmButton;
    private Button printReceiptButton1;
    private Button printInvoiceButton;
    private Button printReceiptButton2;

    /**
     * Handles the back key while the fragment's root view has focus; onCreateView makes the view
     * focusable and attaches this listener.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                // Before the sale is registered, leaving needs confirmation, and only the positive
                // button finishes the activity with result 9001. After registration the activity
                // finishes at once with RESULT_CODE.
                if (!mPaymentFinish) {
                    PopupAlertDialogFragment.newInstance("PayPal決済中断", "決済処理を中断します。\n本当によろしいですか?", "中断する",
                            new PopupAlertDialogFragment.PopupAlertDialogButtonClickListener() {
                                @Override
                                public void onAlertButtonClick(int alertButton, int tag) {
                                    if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                                        getActivity().setResult(9001);
                                        getActivity().finish();
                                    }
                                }
                            }).show(getFragmentManager());
                }  else {
                    getActivity().setResult(RESULT_CODE);
                    getActivity().finish();
                }
                // Only ACTION_DOWN of the back key is consumed; its ACTION_UP and all other keys
                // return false and pass on.
                return true;
            } else {
                return false;
            }

        }
    };


    /**
     * Routes clicks by comparing the clicked view with the four buttons stored in onCreateView.
     */
    private OnSingleClickListener buttonClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == confirmButton) {
                executePayPalPayment();
            } else if (view == printReceiptButton1) {
                // The three print buttons differ only in the ReceiptMode id passed. A failed print
                // shows the printer error's title and message, and a success shows nothing.
                getDataManager().getPrinterManager().printReceipt(mSale, PrinterManager.ReceiptMode.Check.getId(), new PrinterManager.onCompleteListener() {
                    @Override
                    public void onComplete(Boolean success, PrinterManager.PrinterManagerError error) {
                        if (!success) {
                            showAlert(error.getTitle(), error.getMessage());
                        }
                    }
                });
            } else if (view == printInvoiceButton) {
                getDataManager().getPrinterManager().printReceipt(mSale, PrinterManager.ReceiptMode.Invoice.getId(), new PrinterManager.onCompleteListener() {
                    @Override
                    public void onComplete(Boolean success, PrinterManager.PrinterManagerError error) {
                        if (!success) {
                            showAlert(error.getTitle(), error.getMessage());
                        }
                    }
                });
            } else if (view == printReceiptButton2) {
                getDataManager().getPrinterManager().printReceipt(mSale, PrinterManager.ReceiptMode.Reciept.getId(), new PrinterManager.onCompleteListener() {
                    @Override
                    public void onComplete(Boolean success, PrinterManager.PrinterManagerError error) {
                        if (!success) {
                            showAlert(error.getTitle(), error.getMessage());
                        }
                    }
                });
            }
        }
    };




    /**
     * Packs every input into the argument bundle so the fragment can be rebuilt from it. The lists
     * travel as ArrayLists, and onCreate copies them into RealmLists.
     */
    public static PaypalConfirmationFragment newInstance(Sale sale,
                                                         Receipt receipt,
                                                         ArrayList<Receipt> receiptList,
                                                         ArrayList<SaleDetail> saleDetailList,
                                                         String paymentId,
                                                         String payerId) {
        PaypalConfirmationFragment paypalConfirmationFragment = new PaypalConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_RECEIPT, receipt);
        bundle.putSerializable(ARGS_SALE, sale);
        bundle.putSerializable(ARGS_RECEIPT_LIST, receiptList);
        bundle.putSerializable(ARGS_SALE_DETAIL_LIST, saleDetailList);
        bundle.putString(ARGS_PAYMENT_ID, paymentId);
        bundle.putString(ARGS_PAYER_ID, payerId);
        paypalConfirmationFragment.setArguments(bundle);
        return paypalConfirmationFragment;
    }

    public interface PaypalConfirmationFragmentListener{
        void onPaypalConfirmation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment, when one is set, must implement PaypalConfirmationFragmentListener,
        // or this cast throws.
        if (getTargetFragment() != null) {
            mListener = (PaypalConfirmationFragmentListener)getTargetFragment();
        }
        // onCreateView and the display methods read mSale and mReceipt without null checks, so the
        // arguments are required in practice.
        if (getArguments() != null) {
            mSale = (Sale)getArguments().getSerializable(ARGS_SALE);
            mReceipt = (Receipt)getArguments().getSerializable(ARGS_RECEIPT);
            ArrayList<Receipt> receipts = (ArrayList<Receipt>)getArguments().getSerializable(ARGS_RECEIPT_LIST);
            ArrayList<SaleDetail> saleDetails = (ArrayList<SaleDetail>)getArguments().getSerializable(ARGS_SALE_DETAIL_LIST);
            mPaymentId = getArguments().getString(ARGS_PAYMENT_ID);
            mPayerId = getArguments().getString(ARGS_PAYER_ID);
            mReceiptList = new RealmList<Receipt>();
            // Both list arguments must be non-null, since iterating a null list throws here.
            for (Receipt r1 : receipts) {
                mReceiptList.add(r1);
            }
            mSaleDetailList = new RealmList<SaleDetail>();
            for (SaleDetail s1 : saleDetails) {
                mSaleDetailList.add(s1);
            }

        }
        // The host must be a SubActivity. The toolbar title starts as the confirmation title and
        // changes to the finished title after registration.
        mActivity = (SubActivity) getActivity();
        mActivity.setToolBarTitle(TITLE_PAYMENT_CONFIRM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_paypal_confirmation_view,container,false);

        //キーボードイベントを取得可能に.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        //リスナーをセット.
        view.setOnKeyListener(onKeyListener);


        // Header and confirm layouts are hidden, and the print layout shown, once the sale is
        // registered.
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        printLayout = (LinearLayout) view.findViewById(R.id.print_layout);
        confirmLayout = (LinearLayout) view.findViewById(R.id.confirm_layout);

        nameTextView = (TextView) view.findViewById(R.id.name_text_view);
        honorificTextView = (TextView) view.findViewById(R.id.honorific_text_view);

        positionTextView = (TextView) view.findViewById(R.id.position_text_view);
        excludingTaxAmountTextView = (TextView) view.findViewById(R.id.excluding_tax_amount_text_view);
        excludingTaxDiscountAmountTextView = (TextView) view.findViewById(R.id.excluding_tax_discount_amount_text_view);
        taxTextView = (TextView) view.findViewById(R.id.tax_text_view);
        totalAmountTextView = (TextView) view.findViewById(R.id.total_amount_text_view);
        paymentAmountTextView = (TextView) view.findViewById(R.id.payment_amount_text_view);
        balanceTextView = (TextView) view.findViewById(R.id.balance_text_view);
        balanceTitleTextView = (TextView) view.findViewById(R.id.balance_title_text_view);

        // A customer named exactly "ゲスト" gets no name or honorific line. getCustomer() must be
        // non-null here.
        if (mSale.getCustomer().getName().equals("ゲスト")) {
            nameTextView.setVisibility(View.GONE);
            honorificTextView.setVisibility(View.GONE);
        } else {
            nameTextView.setText(mSale.getCustomer().getName());
            nameTextView.setVisibility(View.VISIBLE);
            honorificTextView.setVisibility(View.VISIBLE);
        }
        // The position label comes from mapping the customer's member position code through
        // Customer.PositionCode.
        positionTextView.setText(Customer.PositionCode.positionOfCode(mSale.getCustomer().getMemberPositionCode()).getRawTitle());

        confirmButton = (Button)view.findViewById(R.id.button_confirm);
        printReceiptButton1 = (Button)view.findViewById(R.id.button_print_receipt_1);
        printInvoiceButton = (Button)view.findViewById(R.id.button_print_invoice);
        printReceiptButton2 = (Button)view.findViewById(R.id.button_print_receipt_2);

        // Print buttons stay hidden until registerSale succeeds.
        printLayout.setVisibility(View.GONE);

        confirmButton.setOnClickListener(buttonClickListener);
        printReceiptButton1.setOnClickListener(buttonClickListener);
        printInvoiceButton.setOnClickListener(buttonClickListener);
        printReceiptButton2.setOnClickListener(buttonClickListener);

        // Both displays read only the receipt and sale passed in, so they run once here and are
        // not refreshed after payment.
        refreshAccountingDisplay();
        refreshPaymentDisplay();

        return view;
    }

    /**
     * Shows the loading dialog and asks PaymentManager to execute the payment with the stored
     * payment and payer ids. The retrieve call inside then decides whether to register the sale
     * directly, ask about a matched customer, or report failure.
     */
    private void executePayPalPayment() {
        showLoadingDialog();
        getDataManager().getPaymentManager().executePayPalPayment(this, mPaymentId, mPayerId, new PaymentManager.OnCompleteListener() {
            @Override
            public void onComplete(boolean success, String paypalPaymentId, String paypalSaleId, String resource, Throwable error) {
                // The callbacks can arrive on any thread, so every UI step below is posted to the
                // main looper through this handler.
                Handler handler = new Handler(Looper.getMainLooper());
                if (!success) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            showAlert("Paypal決済の処理失敗", "Paypal決済の確定処理に失敗しました！\n決済はまだ確定していません!");
                        }
                    });
                }
                // Keeps the PayPal sale id on the receipt so that registerSale saves it with the
                // sale.
                mReceipt.setPaypalSaleId(paypalSaleId);
                // Retrieve counts as a success only when its state maps to DidExecute and a
                // customer came back. In every other case success1 ends up false and the failure
                // alert shows.
                getDataManager().getPaymentManager().retrievePayPalPayment(PaypalConfirmationFragment.this, paypalPaymentId, new PaymentManager.OnRetrieveCompleteListener() {
                    @Override
                    public void onComplete(boolean success1, String paypalPaymentId, String state, Customer guestCustomer, Throwable error) {
                        mGuestCustomer = guestCustomer;
                        if (success1) {
                            PaymentManager.PayPalPaymentStatus status = PaymentManager.PayPalPaymentStatus.rawOf(state);
                            if ((status == PaymentManager.PayPalPaymentStatus.DidExecute) && (guestCustomer != null)) {
                                // Example: if the retrieved customer's id equals the sale's
                                // customer id, the sale registers as is. If they differ and the
                                // sale's id is the literal compared here, the user is asked
                                // whether to switch customers. Any other mismatch registers
                                // without asking.
                                if (!mSale.getCustomer().getId().equals(guestCustomer.getId())) {
                                    if (mSale.getCustomer().getId().equals("00000000-0000-0000-0000-000000000000")) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoadingDialog();
                                                showRegisterCustomerAlert(mGuestCustomer);
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                registerSale();
                                            }
                                        });
                                    }
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            registerSale();
                                        }
                                    });
                                }
                            } else {
                                // Forcing success1 to false sends an unexpected state or a missing
                                // customer to the shared failure alert below.
                                success1 = false;
                            }
                        }

                        if (!success1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    showAlert("Paypal決済の処理失敗", "Paypal決済の確定処理に失敗しました！\n決済はまだ確定していません!");
                                }
                            });
                        }
                    }
                });

            }
        });
    }
    /**
     * Stamps the sale and receipt with the same date from DateUtils.gmtDate, links the receipt to
     * the sale and its customer, then hands the whole sale to DataManager. It runs on the main
     * thread from a posted Runnable or a dialog click.
     */
    private void registerSale() {
        showLoadingDialog();

        Date date = DateUtils.gmtDate(mSale.getDate()) ;

        // The sale and the receipt get the same converted date object, so both record the same
        // time.
        mSale.setDate(date);
        mReceipt.setPublishedAt(date);
        mReceipt.setSaleId(mSale.getId());
        // Taken after onAlertButtonClick may have changed the sale's customer, so the receipt
        // follows the customer chosen in the dialog.
        mReceipt.setCustomerId(mSale.getCustomerId());

        // The current receipt is appended to the receipts from the arguments, and the list is then
        // set on the sale together with the details.
        mReceiptList.add(mReceipt);
        mSale.setReceipts(mReceiptList);
        mSale.setSaleDetails(mSaleDetailList);

        getDataManager().registerSale(mSale, new DataManager.OnCompleteListener<Sale>(this) {
            @Override
            public void onComplete(final boolean success, final Sale sale, final Throwable error) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        // A sale the server did not take is stored locally and comes back with
                        // success false; only a null sale was not stored.
                        if (sale == null) {
                            // A null sale means nothing was stored while PayPal already took the
                            // money, so confirm is disabled to keep the payment from being
                            // executed a second time.
                            confirmButton.setEnabled(false);
                            showAlert("売上登録失敗", "PayPal決済は完了しましたが、売上の登録に失敗しました。\n再度決済を行わないでください。");
                            return;
                        }
                        // Switches to the print screen only when the returned sale has at least
                        // one receipt. A sale with no receipts leaves the confirmation screen as
                        // it is, with the loading dialog closed.
                        if (sale.getReceipts() != null && sale.getReceipts().size() > 0) {
                            headerLayout.setVisibility(View.GONE);
                            confirmLayout.setVisibility(View.GONE);
                            printLayout.setVisibility(View.VISIBLE);
                            if (!mSale.getCustomer().getName().equals("ゲスト")) {
                                nameTextView.setVisibility(View.VISIBLE);
                                honorificTextView.setVisibility(View.VISIBLE);
                                nameTextView.setText(mSale.getCustomer().getName());
                            }
                            ((SubActivity)getActivity()).paypalFinishListener();
                            mPaymentFinish = true;
                            mActivity.setToolBarTitle(TITLE_PAYMENT_FINISH);

                        }

                    }
                });

            }
        });
    }
    /**
     * Each amount is rounded half up and formatted by NumberUtils.commaNonUnit. The total is
     * negated only when the sale has an original sale id and no details; for example, a receipt
     * total of 1000 then shows as -1000.
     */
    private void refreshAccountingDisplay() {
        excludingTaxAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getSubtotalAmount())));
        excludingTaxDiscountAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalDiscountAmount())));
        taxTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalTax())));
        if (mSale.getOriginalSaleId().length() == 0 || mSale.getSaleDetails().size() != 0) {
            totalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount())));
        } else {
            totalAmountTextView.setText(NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount()).negate()));
        }
    }

    /**
     * Fills the paid-amount and balance rows. The layout depends on whether getOriginalId() is
     * empty, and, for an empty one, on the sign of the balance.
     */
    private void refreshPaymentDisplay() {
        balanceTitleTextView.setText("残高");
        String balanceStr;
        if (mSale.getOriginalId().isEmpty()) {
            paymentAmountTextView.setText(NumberUtils.commaNonUnit(mReceipt.getTotalPayments()));

            // Same condition as the negated total: the balance row shows the receipt total instead
            // of the receipt balance.
            if (mSale.getOriginalSaleId().length() != 0 && mSale.getSaleDetails().size() == 0) {
                balanceStr = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getTotalAmount()));

            }else if (mReceipt.getBalance().compareTo(BigDecimal.ZERO) >= 0) {
                balanceStr = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()));

            } else {
                balanceTitleTextView.setText("お釣");
                balanceStr = NumberUtils.commaNonUnit(NumberUtils.roundHalfUp(mReceipt.getBalance()).negate());
            }
            balanceTextView.setText(balanceStr);
        } else {

            // intValue() drops the fraction, so a balance of 0.4 counts as zero here. Otherwise,
            // with payments of 1000 and a balance of 200, the paid row shows 1200 and the balance
            // row always shows "0".
            if (mReceipt.getBalance().intValue() != 0) {
                BigDecimal totalPayment = mReceipt.getTotalPayments().add(mReceipt.getBalance());
                paymentAmountTextView.setText(NumberUtils.commaNonUnit(totalPayment));

            } else {
                paymentAmountTextView.setText(NumberUtils.commaNonUnit(mReceipt.getTotalPayments()));
            }
            balanceTextView.setText("0");
        }
    }

    /**
     * Two-button dialog tagged REGISTER_CUSTOMER_ALERT_TAG, with this fragment as listener, so
     * either choice ends in onAlertButtonClick.
     */
    private void showRegisterCustomerAlert(Customer customer) {
        PopupAlertDialogFragment.newInstance(
                "顧客確認",
                createConfirmationCustomerInfoMassage(customer),
                "上記の顧客とする",
                "ゲストのままにする",
                REGISTER_CUSTOMER_ALERT_TAG, this
                ).show(getActivity().getSupportFragmentManager());
    }

    /**
     * Builds the dialog text and, as a side effect, stores the customer in mCustomerInfo for
     * onAlertButtonClick. Address3 is added after address2 with a space only when it is non-null
     * and non-empty.
     */
    public String createConfirmationCustomerInfoMassage(Customer customer){
        mCustomerInfo = customer;
        String address3Message = mCustomerInfo.getAddress2();

        if (mCustomerInfo.getAddress3() != null && !mCustomerInfo.getAddress3().equals("")) {
            address3Message = address3Message + " " + mCustomerInfo.getAddress3();
        }

        return "氏名とメールアドレスが一致す\nる顧客がいます。ゲストを下記\nの顧客としますか？\n\n" +
                "氏名 : " + customer.getName() + "\n" +
                "メール : " + customer.getEmail() + "\n" +
                "郵便番号 : " + customer.getPostalCode() + "\n" +
                "都道府県 : " + customer.getPrefecture() + "\n" +
                "住所 : " + customer.getAddress1() + "\n" +
                address3Message;
    }

    /**
     * The positive button switches the sale to the matched customer before registering. The other
     * button keeps the existing customer, and either choice goes on to registerSale.
     */
    @Override
    public void onAlertButtonClick(int alertButton, int tag) {
        switch (tag){
            case REGISTER_CUSTOMER_ALERT_TAG:
                if (alertButton == DialogInterface.BUTTON_POSITIVE) {
                    mSale.setCustomerId(mCustomerInfo.getId());
                    mSale.setCustomer(mCustomerInfo);
                }
                registerSale();

                break;
            // Clicks carrying any other tag are ignored.
            default:
        }
    }

}
