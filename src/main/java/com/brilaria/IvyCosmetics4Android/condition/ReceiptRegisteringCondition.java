/*
 * Copies the fields of a Receipt into a flat snapshot when it is constructed. The fields carry
 * snake_case annotations, so Gson can serialize the snapshot without touching the model. DateUtils
 * turns dates into strings at that point, and amounts stay BigDecimal values. toJSONString wraps
 * the Gson output in a "receipts" envelope. When this object sits inside the sales body, Gson
 * reflects over these fields instead and the envelope is not used.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

// 報告書/領収書登録
public class ReceiptRegisteringCondition extends Condition {

    // Model

    // 共通項目
    private String id;                                              // ID
    /**
     * Primitive fields like this one are always written, as 0 when unset, while null String and
     * BigDecimal fields are left out by Gson.
     */
    private int number;                     // 報告書番号
    @SerializedName("published_at")
    private String publishedAt;                                     // 発行日
    @SerializedName("customer_id")
    private String customerId;             // 顧客ID
    @SerializedName("sale_id")
    private String saleId;                 // 売上ID

    // 金銭情報
    @SerializedName("subtotal_amount")
    private BigDecimal subtotalAmount;       // 小計金額
    @SerializedName("tax_8percent")
    private BigDecimal tax8percent;                                 // 税金8%
    @SerializedName("amount_8percent")
    private BigDecimal amount8percent;    // 合計金額(8%)
    @SerializedName("tax_10percent")
    private BigDecimal tax10percent;                                // 税金10%
    @SerializedName("amount_10percent")
    private BigDecimal amount10percent;  // 合計金額(10%)
    @SerializedName("cash_payments")
    private BigDecimal cashPayments;       // 支払:現金
    @SerializedName("paypal_payments")
    private BigDecimal paypalPayments;     // 支払:PayPal
    @SerializedName("orico_payments")
    private BigDecimal oricoPayments;       // 支払:ORICO
    @SerializedName("bank_transfer_payments")
    private BigDecimal bankTransferPayments;                         // 支払:銀行振込

    // 支払詳細
    @SerializedName("payment_type")
    private int paymentType;                                         // 支払区分
    @SerializedName("paypal_sale_id")
    private String paypalSaleId;                                     // PayPal売上ID
    @SerializedName("total_quantity")
    private int totalQuantity;                                      // 総商品数

    // 顧客支払残
    @SerializedName("current_payable")
    private BigDecimal currentPayable;                               // 顧客支払残

    // Constructor
    public ReceiptRegisteringCondition(Receipt receipt) {
        // A null map keeps the inherited field out of the JSON.
        super(null);

        // 共通項目
        this.id = receipt.getId();
        this.number = receipt.getNumber();
        // Formatted once here, so later edits to the receipt do not reach this snapshot.
        this.publishedAt = DateUtils.stringYMDHmsFormat(receipt.getPublishedAt());
        this.customerId = receipt.getCustomeId();
        this.saleId = receipt.getSaleId();

        // 金銭情報
        this.subtotalAmount = receipt.getSubtotalAmount();
        this.tax8percent = receipt.getTax8percent();
        this.amount8percent = receipt.getAmount8percent();
        this.tax10percent = receipt.getTax10percent();
        this.amount10percent = receipt.getAmount10percent();
        this.cashPayments = receipt.getCashPayments();
        this.paypalPayments = receipt.getPaypalPayments();
        this.oricoPayments = receipt.getOricoPayments();
        this.bankTransferPayments = receipt.getBankTransferPayments();

        // 支払詳細
        this.paymentType = receipt.getPaymentType();
        this.paypalSaleId = receipt.getPaypalSaleId();
        this.totalQuantity = receipt.getTotalQuantity();

        // 顧客支払残
        this.currentPayable = receipt.getCurrentPayable();
    }

    // GSonエンコード
    @Override
    public String toJSONString() {
        // The envelope is built as plain text: the key is written exactly as receipts without
        // quotes, followed by the object Gson produces and a closing brace.
        String receipts = "{ receipts: ";
        // ReceiptRegisteringCondition.this is simply this object. Gson serializes every field,
        // including the inherited map, which is null and so omitted.
        receipts += new Gson().toJson(ReceiptRegisteringCondition.this, ReceiptRegisteringCondition.class);
        receipts += "}";

        return receipts;
    }
}
