/*
 * Implements a full-screen, non-cancelable dialog for editing an existing sale. The dialog lists
 * the sale's details, lets the user change the discount rate, per-row quantities and the sale
 * date, and recomputes the first receipt's totals after each change. onCreate reads the sale from
 * the arguments and resolves the listener. onCreateDialog builds the views, prepares the detail
 * rows and snapshots the receipt balance. The number keyboard and date picker callbacks feed
 * updateAccountingDisplay, which rewrites tax rates, sale rates and receipt sums. The register
 * button finally adjusts the customer's payable and passes the sale to the target fragment's
 * registerSale.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.SaleEditingBasketAdapter;
import com.brilaria.IvyCosmetics4Android.common.DatePickerDialogFragment;
import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberKeyboardFragment;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.Product;
import com.brilaria.IvyCosmetics4Android.model.ProductPurchasePrice;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import io.realm.RealmList;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class SaleEditingDialogFragment extends BaseDialogFragment
        implements SaleEditingBasketAdapter.SaleEditingBasketAdapterListener, NumberKeyboardFragment.NumberKeyboardListener {

    /**
     * Bundle key under which newInstance stores the sale and onCreate reads it back.
     */
    private static final String ARGUS_SALE_OBJECT = "ARGUS_RECEIPT_UN_MANAGED_OBJECT";

    public interface SaleEditingDialogFragmentListener {
        void registerSale(Sale m);
    }
    /**
     * Must be assigned before onCreateDialog runs, because the adapter setup, the product lookups
     * and the receipt fetch all go through it.
     */
    public DataManager mDataManager;

    private SaleEditingDialogFragmentListener mListener;

    private Button cancelButton;						// キャンセルボタン
    private Button registerButton;						// 登録ボタン
    private EditText rateEditText;						// レートエディット
    private TextView mDateTextView;                     // 日付テキストビュー
    private View mDateParentView;                       // 日付親ビュー
    private DatePickerDialogFragment mDatePickerDialogFragment; // 年月日入力ダイアログ
    private BigDecimal rate = BigDecimal.valueOf(100.0);  // 割引率
    private RecyclerView mProductBasketListView;		    // メインの表形式のリストビュー
    private SaleEditingBasketAdapter mSaleEditingBasketAdapter;			// リストビューのアダプター
    private Sale mSale;                       // 伝票
    private int mPosition = 0;                          // 選択されたレコードの位置
    private RealmList<SaleDetail> mSaleDetailArrayList;    // 注文アイテムリスト
    private Date mCurrentSettingDate = new Date();      // 会計日

    private Receipt mReceipt;                // 領収
    private RealmList<Receipt> mReceiptArrayList; // 領収アイテムリスト
    /**
     * True while the number keyboard is editing the rate field. False while it is editing the
     * quantity of the row at mPosition.
     */
    private boolean mRateEdit = true;                    // レート編集可能状態の有無
    /**
     * Receipt balance captured when the dialog opens. registerSale compares it with the balance at
     * registration to shift the customer's payable.
     */
    private BigDecimal balance = BigDecimal.ZERO;                 // 残額 (デフォルトは0)
    private NumberKeyboardFragment mNumberKeyboardFragment;
    private Customer.PositionCode mCurrentPostionCode;

    /**
     * The generic bound makes the caller pass a target that is both a FragmentBase and a listener,
     * so the cast in onCreate holds. With a null target, no listener is set and registering does
     * not report the sale anywhere.
     */
    public static <T extends FragmentBase & SaleEditingDialogFragmentListener>
    SaleEditingDialogFragment newInstance(Sale saleObject, T targetFragment) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUS_SALE_OBJECT, saleObject);

        SaleEditingDialogFragment f = new SaleEditingDialogFragment();
        f.setArguments(args);
        if (targetFragment != null) {
            f.setTargetFragment(targetFragment, 0);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getTargetFragment() != null) {
            mListener = (SaleEditingDialogFragmentListener)getTargetFragment();
        }
        // The sale travels as a Serializable argument, so it is restored from the Bundle rather
        // than held by reference.
        mSale = (Sale)getArguments().get(ARGUS_SALE_OBJECT);

        // The keyboard is created once here and reused by the rate field and by every row, each
        // caller reconfiguring it before focusing its EditText.
        mNumberKeyboardFragment = NumberKeyboardFragment.newInstance(getActivity().getSupportFragmentManager(), this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // キャンセル不可としておく。
        setCancelable(false);
        // タイトルを非表示にする
        Window window = dialog.getWindow();
        // Window features must be requested before setContentView, so this has to stay ahead of
        // the layout call below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // 背景を透明にする
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        // 画面に表示するレイアウトのリソースを指定する
        dialog.setContentView(R.layout.dialog_sale_alet);

        // リソースからオブジェクトを取得
        cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        registerButton = (Button) dialog.findViewById(R.id.register_button);
        rateEditText = (EditText) dialog.findViewById(R.id.rate_edit_text);
        mDateParentView = dialog.findViewById(R.id.date_view);
        mDateTextView = dialog.findViewById(R.id.date_text_view);

        mProductBasketListView = (RecyclerView) dialog.findViewById(R.id.products_recycler_view);
        mProductBasketListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the sale's own detail list, so the row changes made later in this
        // method show through the same objects.
        mSaleEditingBasketAdapter = new SaleEditingBasketAdapter(this, mSale, mSale.getSaleDetails(), mDataManager);
        mProductBasketListView.setAdapter(mSaleEditingBasketAdapter);

        // ボタンのイベントリスナーの登録
        cancelButton.setOnClickListener(buttonClickListener);
        registerButton.setOnClickListener(buttonClickListener);
        mDateParentView.setOnClickListener(pickerClickListener);

        // 明細の中で最も低い割引率を初期値とする
        for (SaleDetail saleDetail: mSale.getSaleDetails()) {
            // Comparison is on integer parts: detail rates 0.85 and 0.9 give 85 and 90 against the
            // starting 100, so rate ends at 85 and the field shows "85". A detail rate of 0.855
            // compares as 85.
            if (rate.intValue() > saleDetail.getSaleRate().multiply(BigDecimal.valueOf(100.0)).intValue()) {
                rate = saleDetail.getSaleRate().multiply(BigDecimal.valueOf(100.0));
            }
        }
        rateEditText.setText(String.valueOf(rate.intValue()));

        int position = 0;
        mSaleDetailArrayList = mSale.getSaleDetails();
        for (SaleDetail saleDetail : mSaleDetailArrayList) {
            // Each detail is relinked to its product from the local store, which
            // updateAccountingDisplay later relies on for tax rate and valuation type.
            Product product = mDataManager.getLocalDataManager().fetchProductById(saleDetail.getProductId());
            mSaleDetailArrayList.get(position).setProduct(product);

            // A row whose price equals its unit cost in whole units is marked as not using the
            // sale rate.
            if (saleDetail.getProductPrice().intValue() == saleDetail.getUnitCost().intValue()) {
                mSaleDetailArrayList.get(position).setUsingSaleRate(false);
            }
            if (saleDetail.getProductTaxationType() == Product.TaxationType.税込.getRawValue()) {
                // originalValue is not stored, so the master's tax-included price is restored here.
                mSaleDetailArrayList.get(position).setOriginalValue(product.getPrice());
                // Unit cost is multiplied by one plus the tax rate. With a unit cost of 1000 and a
                // rate of 0.10 this gives 1100, and a price of 1100 also marks the row as not
                // using the sale rate.
                BigDecimal amountExcludingTax = saleDetail.getUnitCost().multiply(saleDetail.getProductTaxRate().add(BigDecimal.ONE));
                if (saleDetail.getProductPrice().intValue() == amountExcludingTax.intValue()) {
                    mSaleDetailArrayList.get(position).setUsingSaleRate(false);
                }
            }
            position++;
        }

        // Only the first receipt is edited. The list fetched by sale id is what registerSale later
        // appends it to.
        mReceipt = mSale.getReceipts().first();
        mReceiptArrayList = mDataManager.getLocalDataManager().fetchReceipt(mSale.getId());
        balance = mReceipt.getBalance();

        // レートフィールドタッチリスナーの設定
        rateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Switching to rate mode here makes the next keyboard result update rate instead
                // of a row quantity. The keyboard is capped at 100 with no sign toggle.
                mRateEdit = true;
                mNumberKeyboardFragment.setMaxValue(100);
                mNumberKeyboardFragment.setMaxSetFlag(true);
                mNumberKeyboardFragment.setMinSetFlag(false);
                mNumberKeyboardFragment.hideNegativePlusView(true);
                mNumberKeyboardFragment.setmSelectItemNum(true);
                mNumberKeyboardFragment.requestFocusEditText((EditText)v);
            }
        });

        rateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (hasFocus) {
                    mRateEdit = true;
                    mNumberKeyboardFragment.setMaxValue(100);
                    mNumberKeyboardFragment.setMaxSetFlag(true);
                    mNumberKeyboardFragment.setMinSetFlag(false);
                    mNumberKeyboardFragment.hideNegativePlusView(true);
                    mNumberKeyboardFragment.setmSelectItemNum(true);
                    mNumberKeyboardFragment.requestFocusEditText((EditText) v);
                }
            }
        });

        Calendar saleISDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        saleISDate.setTime(mSale.getDate());
        // Keeps the sale's calendar day but takes the current time of day. A sale dated the 5th,
        // opened at 14:30:00, becomes the 5th at 14:30:00.
        saleISDate.set(saleISDate.get(Calendar.YEAR), saleISDate.get(Calendar.MONTH), saleISDate.get(Calendar.DAY_OF_MONTH),
                currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));
        mCurrentSettingDate = saleISDate.getTime();
        refreshDateTextView();

        // The customer's position code decides the sale rate for valuation type "A" rows in
        // updateAccountingDisplay.
        mCurrentPostionCode = Customer.PositionCode.positionOfCode(mSale.getCustomer().getMemberPositionCode());

        return dialog;
    }


    private void refreshDateTextView() {
        // Shows only year, month and day in the 年月日 pattern, so the time of day set above is not
        // visible.
        String dateStringWithFormat = DateUtils.stringWithFormat(mCurrentSettingDate, "yyyy年MM月dd日");
        mDateTextView.setText(dateStringWithFormat);
    }

    /**
     * Show the dialog
     */
    public void show(FragmentManager fragmentManager) {
        // Uses the class name as the fragment tag.
        show(fragmentManager, getClass().getName());
    }

    @Override
    public void onSelectRow(int position, EditText v) {
        mPosition = position;
        mRateEdit = false;
        mNumberKeyboardFragment.setMaxValue(100);
        mNumberKeyboardFragment.setMaxSetFlag(true);
        mNumberKeyboardFragment.setMinSetFlag(false);
        mNumberKeyboardFragment.hideNegativePlusView(true);
        mNumberKeyboardFragment.setmSelectItemNum(true);
        mNumberKeyboardFragment.requestFocusEditText(v);
    }

    @Override
    public void doneNumberKeybaordEditing(EditText sender, BigDecimal result, boolean doneKeyPressed) {
        // In row mode the quantity and amount are updated on every callback, not only when done is
        // pressed.
        if (!mRateEdit) {
            mSaleDetailArrayList.get(mPosition).setQuantity(result);
            mSaleDetailArrayList.get(mPosition).calculateAmount();
        }
        if (doneKeyPressed) {
            if (mRateEdit) {
                rateEditText.setText(String.valueOf(result.intValue()));
                // Rate takes the full BigDecimal result, while the field shows only its integer
                // part.
                rate = result;
            }
            else {
                // Resets to rate mode so a later keyboard session not started by a row edits the
                // rate.
                mRateEdit = true;
            }
            // A fresh adapter is set so the list redraws with the new quantities, then totals are
            // recomputed before the keyboard closes.
            mSaleEditingBasketAdapter = new SaleEditingBasketAdapter(this, mSale, mSaleDetailArrayList, mDataManager);
            mProductBasketListView.setAdapter(mSaleEditingBasketAdapter);
            updateAccountingDisplay();
            mNumberKeyboardFragment.dismiss();
        }
    }

    @Override
    public void otherRateSet(String AidSaleDetailId, boolean sw) {
        // Every row with a matching id is toggled, so duplicate ids all change together.
        int position = 0;
        for (SaleDetail saleDetail : mSaleDetailArrayList) {
            if (saleDetail.getId().equals(AidSaleDetailId)) {
                mSaleDetailArrayList.get(position).setUsingSaleRate(sw);
            }
            position++;
        }
        updateAccountingDisplay();
    }

    /**
     * 取引額、課税対象額などを計算して直し、表示する。
     */
    private void updateAccountingDisplay() {
        // The five receipt sums are zeroed first because the loop below only adds to them.
        mReceipt.setSubtotalAmount(BigDecimal.ZERO);			//小計
        mReceipt.setAmount8percent(BigDecimal.ZERO);			//8%適用の額
        mReceipt.setAmount10percent(BigDecimal.ZERO);			//10%適用の額
        mReceipt.setTax8percent(BigDecimal.ZERO);				//8%の消費税
        mReceipt.setTax10percent(BigDecimal.ZERO);				//10%の消費税

        for (SaleDetail d: mSaleDetailArrayList) {
            // Rows are retaxed when the sale date falls before the fixed cutoff returned by
            // DateUtils.toDate. In that case product rows, and all-F rows named 送料, get 8%, while
            // other all-F rows keep their rate.
            if (DateUtils.toDate("2019/10/01").compareTo(mCurrentSettingDate) > 0 ) {
                if (! (d.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF") && ! d.getProductName().equals("送料"))) {
                    d.setProductTaxRate(Product.TaxRate.EightPercent.getTaxRate());
                }
            }
            else {
                // On or after the cutoff, product rows take their master product's rate, all-F
                // rows named 送料 take 10%, and other all-F rows are left unchanged.
                if (! d.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                    d.setProductTaxRate(d.getProduct().getTaxRate());
                }
                else if (d.getProductName().equals("送料")) {
                    d.setProductTaxRate(Product.TaxRate.TenPercent.getTaxRate());
                }
            }
        }

        BigDecimal sendAmount = BigDecimal.ZERO;
        for (SaleDetail d: mSaleDetailArrayList) {
            if (! d.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                // Valuation type picks the sale rate source: "A" uses the position's rate, "B"
                // keeps the stored rate, "C" sets the unit cost from the purchase price table, and
                // any other type uses the dialog's rate.
                switch (d.getProduct().getValuationType()) {
                    case "A":
                        d.setSaleRate(mCurrentPostionCode.getAaidRate());
                        break;
                    case "B":
                        break;
                    case "C":
                        String positionCode = mSale.getCustomer().getMemberPositionCode();
                        // These three position codes are looked up under the Office code in the
                        // purchase price table.
                        if (positionCode.equals(Customer.PositionCode.リーダー美容指導.getCode()) ||
                                positionCode.equals(Customer.PositionCode.美容指導.getCode()) ||
                                positionCode.equals(Customer.PositionCode.メンズ.getCode())) {
                            positionCode = Customer.PositionCode.Office.getCode();
                        }
                        ProductPurchasePrice productPurchasePrice = mDataManager.getLocalDataManager().getProductPurchasePrice(d.getProductId(), positionCode);
                        if (productPurchasePrice != null) {
                            d.setUnitCost(productPurchasePrice.getProductPrice());
                        }
                        else {
                            // With no purchase price found, the unit cost falls back to the row's
                            // product price.
                            d.setUnitCost(d.getProductPrice());
                        }
                        break;
                    default:
                    // Rate is turned into a fraction with two decimals, half up: 85 gives 0.85,
                    // and 87.5 gives 0.875, which becomes 0.88.
                    d.setSaleRate(rate.divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP));
                        break;
                }
            }
            else {
                // All-F rows get an other-sale rate of 1 unless they are flagged to use the sale
                // rate, in which case they get the dialog rate as a fraction.
                BigDecimal otherSaleRate = new BigDecimal(1);
                if (d.isUsingSaleRate()) {
                    otherSaleRate = rate.divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP);
                }
                d.setOtherSaleRate(otherSaleRate);
            }

            // 消費税計算
            if (! d.getProductId().equals("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF")) {
                d.calculateTax();
            }
            else {
                d.calculateOtherTax();
            }

            // 「SubTotal」の取得/////////////////////////////////////////
            if (d.getProductTaxRate().equals(Product.TaxRate.EightPercent.getTaxRate())) {
                BigDecimal amount8percent = mReceipt.getAmount8percent().add(d.getDiscountAmount());
                mReceipt.setAmount8percent(amount8percent);
                BigDecimal tax8percent = mReceipt.getTax8percent().add(d.getTax());
                mReceipt.setTax8percent(tax8percent);
            }
            else {
                BigDecimal amount10percent= mReceipt.getAmount10percent().add(d.getDiscountAmount());
                mReceipt.setAmount10percent(amount10percent);
                BigDecimal tax10percent = mReceipt.getTax10percent().add(d.getTax());
                mReceipt.setTax10percent(tax10percent);
            }

            // 合計取得/////////////////////////////////////////////////
            mSale.setTotalTax(mReceipt.getTotalTax());

            //★合計額は、お買上額＋繰越金額で表示（0.00）
            mSale.setTotalAmount(mReceipt.getTotalAmount().add(mReceipt.getCurrentPayable()));

            // For taxation type 2, the tax-excluded amount is derived from price times quantity
            // divided by one plus the rate, to four places. Price 1100, quantity 2 and rate 0.10
            // give 2000.0000 before NumberUtils.roundCeiling.
            if (d.getProductTaxationType() == 2) {
                BigDecimal productPrice = d.getProductPrice();
                BigDecimal productTaxRate = d.getProductTaxRate();

                BigDecimal amountExcludingTax = productPrice.multiply(d.getQuantity()).divide(productTaxRate.add(BigDecimal.ONE), 4, BigDecimal.ROUND_HALF_UP);

                sendAmount = sendAmount.add(NumberUtils.roundCeiling(amountExcludingTax));
            }
            else {
                sendAmount = sendAmount.add(d.getAmountExcludingTax());
            }
        }
        // The subtotal is written only after the loop, as the sum of the per-row tax-excluded
        // amounts.
        mReceipt.setSubtotalAmount(sendAmount);
        mReceipt.roundDownTax();
    }

    /**
     * 登録する
     */
    private void registerSale() {
        // The chosen local date is converted through DateUtils.gmtDate before being stored on both
        // the sale and the receipt.
        Date gmtDate = DateUtils.gmtDate(mCurrentSettingDate);
        mSale.setDate(gmtDate);
        mReceipt.setPublishedAt(gmtDate);

        mReceipt.setSaleId(mSale.getId());
        mReceipt.setCustomerId(mSale.getCustomerId());
        // Payable moves by the change in receipt balance since the dialog opened. A payable of
        // 5000, an opening balance of 1000 and a balance of 1500 now give 4500.
        BigDecimal currentPayable = mSale.getCustomer().getPayable().add(balance).subtract(mReceipt.getBalance());
        mSale.getCustomer().setPayable(currentPayable);

        for (SaleDetail saleDetail: mSaleDetailArrayList) {
            saleDetail.roundDownTax();
        }

        mSale.roundDownTax();

        // The edited receipt is appended to the fetched receipt list, which then replaces the
        // sale's receipts.
        mReceiptArrayList.add(mReceipt);
        mSale.setReceipts(mReceiptArrayList);
        mSale.setSaleDetails(mSaleDetailArrayList);

        // 取引伝票修正の場合
        mSale.setOriginalSaleId("");

        if (mListener != null) {
            mListener.registerSale(mSale);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Both buttons close the dialog first. Only the register button goes on to build and
            // hand over the sale.
            dismiss();

            if (v == registerButton) {
                registerSale();
            }
        }
    };
    private View.OnClickListener pickerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == mDateParentView) {
                DatePickerDialogFragment.DateType type = DatePickerDialogFragment.DateType.SELECT_DATE;
                // The picker is seeded with the date currently set in the dialog.
                type.setDate(mCurrentSettingDate);
                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(type, new DatePickerDialogFragment.OnDatePickerSetListener() {
                    @Override
                    public void onDateSet(Date date) {
                        mCurrentSettingDate = date;
                        // Totals are recomputed on a new date because the tax rates chosen in
                        // updateAccountingDisplay depend on the date.
                        updateAccountingDisplay();
                        refreshDateTextView();
                    }
                });
                mDatePickerDialogFragment.show(getChildFragmentManager());
            }
        }
    };
}
