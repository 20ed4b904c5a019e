/*
 * Snapshot of one SaleDetail taken at construction, with fields annotated so that Gson writes
 * snake_case names. Used on its own, toJSONString wraps the output in a "sale_details" envelope.
 * The sales body instead lists these objects in its own array and lets Gson serialize their fields
 * directly.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.SaleDetail;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

// 売上詳細登録
public class SaleDetailRegisteringCondition extends Condition {

    // Model

    private String id;                                          // ID
    /**
     * rowIndex and productTaxationType are primitive ints and are always written; null strings and
     * amounts are omitted by Gson.
     */
    @SerializedName("row_index")
    private int rowIndex;           // 行番号
    @SerializedName("product_id")
    private String productId;     // 商品ID
    @SerializedName("product_name")
    private String productName;  // 商品名
    @SerializedName("product_category_name")
    private String productCategoryName;  // 商品カテゴリ名
    @SerializedName("product_code")
    private String productCode;  // 商品コード
    @SerializedName("product_price")
    private BigDecimal productPrice;    // 単価
    /**
     * quantity, amount and tax have no SerializedName, so they are written under their field names
     * as they stand.
     */
    private BigDecimal quantity;                                        // 個数

    @SerializedName("unit_cost")
    private BigDecimal unitCost;        // 単位原価
    @SerializedName("sale_rate")
    private BigDecimal saleRate;        // 売却率

    private BigDecimal amount;                                          // 金額

    @SerializedName("product_taxation_type")
    private int productTaxationType;                         // 課税区分
    @SerializedName("product_tax_rate")
    private BigDecimal productTaxRate;  // 課税率
    private BigDecimal tax;                             // 課税額

    // Constructor
    public SaleDetailRegisteringCondition(SaleDetail saleDetail) {
        // A null map keeps the inherited field out of the JSON.
        super(null);

        this.id = saleDetail.getId();
        this.rowIndex = saleDetail.getRowIndex();
        this.productId = saleDetail.getProductId();
        this.productName = saleDetail.getProductName();
        this.productCategoryName = saleDetail.getProductCategoryName();
        this.productCode = saleDetail.getProductCode();
        this.productPrice = saleDetail.getProductPrice();
        this.quantity = saleDetail.getQuantity();
        this.unitCost = saleDetail.getUnitCost();
        this.saleRate = saleDetail.getSaleRate();
        this.amount = saleDetail.getAmount();
        this.productTaxationType = saleDetail.getProductTaxationType();
        this.productTaxRate = saleDetail.getProductTaxRate();
        this.tax = saleDetail.getTax();
    }

    // GSonエンコード
    @Override
    public String toJSONString() {
        // Plain-text envelope: the sale_details key has no quotes and wraps a single object, not
        // an array.
        String saleDetails = "{ sale_details: ";
        saleDetails += new Gson().toJson(SaleDetailRegisteringCondition.this, SaleDetailRegisteringCondition.class);
        saleDetails += "}";

        return saleDetails;
    }
}
