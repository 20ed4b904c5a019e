/*
 * Snapshot of a SalesTarget for registration. DateUtils turns the dates into server-format strings
 * at construction, and the Gson output is wrapped in a "sales_target" envelope.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.model.SalesTarget;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

// 売上目標登録
public class SalesTargetRegisteringCondition extends Condition {

    // Model

    private String id;                                                  // ID
    @SerializedName("product_id")
    private String productId;             // 商品ID
    @SerializedName("start_date")
    private String startDate;                                           // 開始日
    @SerializedName("end_date")
    private String endDate;                                             // 終了日
    /**
     * Primitive, so it is always written, including 0.
     */
    @SerializedName("quantity")
    private int quantity;                               // 目標個数
    @SerializedName("amount")
    private BigDecimal amount;                                       // 目標金額
    /**
     * Stays null for a target that is not deleted, so Gson leaves soft_deleted_at out of the JSON
     * entirely instead of sending null.
     */
    @SerializedName("soft_deleted_at")
    private String softDeletedAt;           // 論理削除日; 削除済みの場合のみ設定

    // Constructor
    public SalesTargetRegisteringCondition(SalesTarget salesTarget) {
        super(null);

        this.id = salesTarget.getId();
        this.productId = salesTarget.getProductId();
        this.startDate = DateUtils.stringServerFormat(salesTarget.getStartDate());
        this.endDate = DateUtils.stringServerFormat(salesTarget.getEndDate());
        // intValue narrows the model's quantity to the int this field holds; a null from
        // getQuantity would throw here.
        this.quantity = salesTarget.getQuantity().intValue();
        this.amount = salesTarget.getAmount();

        if (salesTarget.isDelete()) {
            this.softDeletedAt = DateUtils.stringServerFormat(salesTarget.getSoftDeletedAt());
        }
    }

    // GSonエンコード
    @Override
    public String toJSONString() {
        // Same plain-text envelope as the other registering conditions: an unquoted key, the Gson
        // object, then a closing brace.
        String salesTarget = "{ sales_target: ";
        salesTarget += new Gson().toJson(SalesTargetRegisteringCondition.this, SalesTargetRegisteringCondition.class);
        salesTarget += "}";

        return salesTarget;
    }
}
