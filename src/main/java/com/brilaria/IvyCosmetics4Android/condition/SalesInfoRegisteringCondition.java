/*
 * Builds the sale registration body. The constructor copies the header fields of a Sale and
 * converts each of its details and receipts into registering snapshots. toJSONString then
 * serializes the whole tree with Gson inside a "sale" envelope. Nested items are serialized field
 * by field, so their own toJSONString envelopes are not used.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

// 売上情報
public class SalesInfoRegisteringCondition extends Condition {

    // Model

    @SerializedName("sale_details")
    private ArrayList<SaleDetailRegisteringCondition> saleDetails = new ArrayList<>();   // 売上詳細
    /**
     * Both lists start empty, so a sale with no details or no receipts still emits [] for each.
     * receipts uses its field name as the key.
     */
    private ArrayList<ReceiptRegisteringCondition> receipts = new ArrayList<>();         // 報告書/領収書

    private String id;                  // ID
    @SerializedName("customer_id")
    private String customerId;         // 顧客ID
    private String date;                // 売上日
    @SerializedName("total_tax")
    private BigDecimal totalTax;        // 総税金
    @SerializedName("total_amount")
    private BigDecimal totalAmount;     // 総合計
    @SerializedName("original_sale_id")
    private String originalSaleId;     // 元売上ID

    // Constructor
    public SalesInfoRegisteringCondition(Sale saleInfo) {
        super(null);

        this.id = saleInfo.getId();
        this.customerId = saleInfo.getCustomerId();
        this.date = DateUtils.stringYMDHmsFormat(saleInfo.getDate());
        this.totalTax = saleInfo.getTotalTax();
        this.totalAmount = saleInfo.getTotalAmount();
        this.originalSaleId = saleInfo.getOriginalSaleId();

        // List order follows getSaleDetails and getReceipts; a null list returned by either would
        // throw in the for loop.
        for (SaleDetail detail : saleInfo.getSaleDetails()) {
            saleDetails.add(new SaleDetailRegisteringCondition(detail));
        }

        for (Receipt receipt : saleInfo.getReceipts()) {
            receipts.add(new ReceiptRegisteringCondition(receipt));
        }
    }

    // GSonエンコード
    @Override
    public String toJSONString() {
        String sales = "{ sale: ";
        sales += new Gson().toJson(SalesInfoRegisteringCondition.this, SalesInfoRegisteringCondition.class);
        sales += "}";

        return sales;
    }
}
