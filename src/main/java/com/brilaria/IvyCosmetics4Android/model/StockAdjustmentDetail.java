/*
 * Holds one line of a stock adjustment as a Realm model, with the product snapshot, the adjustment
 * kind, and the quantity, price, rate and money values, and exposes it through
 * Dealing.DealingDetails. Each decimal value is stored as a string in an underscore-prefixed field
 * and reparsed by its BigDecimal getter on every read; the matching BigDecimal field only caches
 * the last parse or set. The calculate methods feed one another, so they must run in order:
 * calculateUnitCost from price and purchase rate, then calculateAmount and calculateTax from unit
 * cost and quantity. cloneWithNewDetailId supplies the detail copies that
 * StockAdjustment.cloneWithNewId builds.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.StockAdjustmentDetailRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class StockAdjustmentDetail implements RealmModel, Serializable, Dealing.DealingDetails, Cloneable,
        StockAdjustmentDetailRealmProxyInterface {

    /**
     * StockAdjustment.getName maps a detail's int kind to a constant by its position in values(),
     * so reordering or inserting constants changes the name that stored rows show.
     */
    public enum StockAdjustmentKind {
        サンプル提供入力,
        自己使用分入力,
        その他
    }

    private String id;
    @SerializedName("stock_adjustment_id")
    private String stockAdjustmentId;
    @SerializedName("row_index")
    private int rowIndex;
    /**
     * Stored as the position of a StockAdjustmentKind constant rather than as the enum itself.
     */
    private int kind; // サンプル使用分は０
    @SerializedName("product_id")
    private String productId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("product_code")
    private String productCode;
    @SerializedName("product_category_name")
    private String productCategoryName;
    /**
     * Starts at 0 unless a setter or deserialization supplies a value.
     */
    @SerializedName("product_taxation_type")
    private int productTaxationType = 0;
    @SerializedName("_product_price")
    private String _productPrice;
    /**
     * Gson may fill this from JSON, but getProductPrice reads only _productPrice and overwrites
     * this field with its parse.
     */
    @SerializedName("product_price")
    private BigDecimal productPrice;
    private String _quantity;
    private BigDecimal quantity;
    /**
     * Written by calculateUnitCost after rounding with NumberUtils.roundHalfUp.
     */
    @SerializedName("_unit_cost")
    private String _unitCost;   // product_price * purchase_rate
    @SerializedName("unit_cost")
    private BigDecimal unitCost;
    private String _amount; // quantity * unit_cost
    private BigDecimal amount;
    @SerializedName("_product_tax_rate")
    private String _productTaxRate;
    @SerializedName("product_tax_rate")
    private BigDecimal productTaxRate;
    @SerializedName("_purchase_rate")
    private String _purchaseRate;
    @SerializedName("purchase_rate")
    private BigDecimal purchaseRate;
    /**
     * Written by calculateTax as unit cost times quantity times tax rate, with no rounding.
     */
    private String _tax;
    private BigDecimal tax;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;  // これは論理削除を示す

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * After proxy context injection, _purchaseRate is seeded with "1.0" so calculateUnitCost has a
     * rate before one is set; the other decimal strings start unset.
     */
    public StockAdjustmentDetail() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$_purchaseRate("1.0");
    }

    public String getId() { return realmGet$id(); }
    public void setId(String id) { realmSet$id(id); }
    public String getStockAdjustmentId() { return realmGet$stockAdjustmentId(); }
    public void setStockAdjustmentId(String stockAdjustmentId) { realmSet$stockAdjustmentId(stockAdjustmentId); }
    public int getRowIndex() { return realmGet$rowIndex(); }
    public void setRowIndex(int rowIndex) { realmSet$rowIndex(rowIndex); }
    public int getKind() { return realmGet$kind(); }
    public void setKind(int kind) { realmSet$kind(kind); }

    public String getProductId() { return realmGet$productId(); }
    public void setProductId(String productId) { realmSet$productId(productId); }
    @Override
    public String getProductName() { return realmGet$productName(); }
    public void setProductName(String productName) { realmSet$productName(productName); }
    @Override
    public String getProductCode() { return realmGet$productCode(); }
    public void setProductCode(String productCode) { realmSet$productCode(productCode); }
    @Override
    public String getProductCategoryName() { return realmGet$productCategoryName(); }
    public void setProductCategoryName(String productCategoryName) { realmSet$productCategoryName(productCategoryName); }
    @Override
    public int getProductTaxationType() { return realmGet$productTaxationType(); }
    public void setProductTaxationType(int productTaxationType) { realmSet$productTaxationType(productTaxationType); }

    public Date getCreatedAt() { return realmGet$createdAt(); }
    public void setCreatedAt(Date createdAt) { realmSet$createdAt(createdAt); }
    public Date getSoftDeletedAt() { return realmGet$softDeletedAt(); }
    public void setSoftDeletedAt(Date softDeletedAt) { realmSet$softDeletedAt(softDeletedAt); }
    public Date getUpdatedAt() { return realmGet$updatedAt(); }
    public void setUpdatedAt(Date updatedAt) { realmSet$updatedAt(updatedAt); }

    /**
     * Reparses the stored string on every call and overwrites the cached productPrice with the
     * result.
     */
    @Override
    public BigDecimal getProductPrice() {
        this.productPrice = NumberUtils.bigDecimal(realmGet$_productPrice());
        return this.productPrice;
    }
    /**
     * productPrice must not be null, because toString is called on it; the same holds for every
     * BigDecimal setter below.
     */
    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
        realmSet$_productPrice(productPrice.toString());
    }

    /**
     * Price times purchase rate, then rounded by NumberUtils.roundHalfUp; for price 1234 and rate
     * 0.65 the product before rounding is 802.10. With the default rate "1.0", unit cost follows
     * the price.
     */
    public void calculateUnitCost() {
        setUnitCost(NumberUtils.roundHalfUp(getProductPrice().multiply(getPurchaseRate())));
    }
    /**
     * Reads the stored unit cost, so calculateUnitCost must run first; for unit cost 650, quantity
     * 3 and rate 0.08 the result is 650 × 3 = 1950, then 1950 × 0.08 = 156.
     */
    public void calculateTax() {
        setTax(getUnitCost().multiply(getQuantity()).multiply(getProductTaxRate()));
    }
    /**
     * Unit cost times quantity with no rounding, so 650 × 3 = 1950. A later change to price or
     * rate has no effect here until calculateUnitCost runs again.
     */
    public void calculateAmount() { setAmount(getUnitCost().multiply(getQuantity())); }

    /**
     * Like the other decimal getters, the result comes from the stored string, not from the cached
     * field.
     */
    @Override
    public BigDecimal getQuantity() {
        this.quantity = NumberUtils.bigDecimal(realmGet$_quantity());
        return this.quantity;
    }
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        realmSet$_quantity(quantity.toString());
    }

    @Override
    public BigDecimal getUnitCost() {
        this.unitCost = NumberUtils.bigDecimal(realmGet$_unitCost());
        return this.unitCost;
    }
    /**
     * Called by calculateUnitCost; calculateAmount and calculateTax read its stored string back
     * through getUnitCost.
     */
    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
        realmSet$_unitCost(unitCost.toString());
    }

    public BigDecimal getAmount() {
        this.amount = NumberUtils.bigDecimal(realmGet$_amount());
        return this.amount;
    }
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        realmSet$_amount(amount.toString());
    }

    @Override
    public BigDecimal getProductTaxRate() {
        this.productTaxRate = NumberUtils.bigDecimal(realmGet$_productTaxRate());
        return this.productTaxRate;
    }
    public void setProductTaxRate(BigDecimal productTaxRate) {
        this.productTaxRate = productTaxRate;
        realmSet$_productTaxRate(productTaxRate.toString());
    }

    @Override
    public BigDecimal getTax() {
        this.tax = NumberUtils.bigDecimal(realmGet$_tax());
        return this.tax;
    }
    public void setTax(BigDecimal tax) {
        this.tax = tax;
        realmSet$_tax(tax.toString());
    }

    /**
     * Gives the parse of "1.0" for a detail built by the constructor until setPurchaseRate is
     * called.
     */
    public BigDecimal getPurchaseRate() {
        this.purchaseRate = NumberUtils.bigDecimal(realmGet$_purchaseRate());
        return this.purchaseRate;
    }
    public void setPurchaseRate(BigDecimal purchaseRate) {
        this.purchaseRate = purchaseRate;
        realmSet$_purchaseRate(purchaseRate.toString());
    }

    // --- for クローン
    @Override
    protected StockAdjustmentDetail clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the strings and Dates are shared with the
        // source.
        return (StockAdjustmentDetail) super.clone();
    }

    /**
     * The copy keeps stockAdjustmentId, rowIndex, kind and all values but gets a random UUID id
     * and a cleared soft-delete date; StockAdjustment.cloneWithNewId then points stockAdjustmentId
     * at the new parent. If clone throws, the blank detail built first is returned, with purchase
     * rate "1.0" and no id.
     */
    @Override
    public Dealing.DealingDetails cloneWithNewDetailId() {
        StockAdjustmentDetail orgDetail = new StockAdjustmentDetail();
        try {
            StockAdjustmentDetail detail = clone();
            detail.setId(UUID.randomUUID().toString());
            detail.setSoftDeletedAt(null);
            return detail;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return orgDetail;
    }

    // --- Realm accessors
    @Override
    public String realmGet$_amount() { return _amount; }

    /**
     * The BigDecimal getters read through these raw string accessors, so a Realm proxy override
     * supplies the persisted values.
     */
    @Override
    public String realmGet$_productPrice() { return _productPrice; }

    @Override
    public String realmGet$_productTaxRate() { return _productTaxRate; }

    @Override
    public String realmGet$_purchaseRate() { return _purchaseRate; }

    @Override
    public String realmGet$_quantity() { return _quantity; }

    @Override
    public String realmGet$_tax() { return _tax; }

    @Override
    public String realmGet$_unitCost() { return _unitCost; }

    @Override
    public Date realmGet$createdAt() { return createdAt; }

    @Override
    public String realmGet$id() { return id; }

    @Override
    public int realmGet$kind() { return kind; }

    @Override
    public String realmGet$productCategoryName() { return productCategoryName; }

    @Override
    public String realmGet$productCode() { return productCode; }

    @Override
    public String realmGet$productId() { return productId; }

    @Override
    public String realmGet$productName() { return productName; }

    @Override
    public int realmGet$productTaxationType() { return productTaxationType; }

    @Override
    public int realmGet$rowIndex() { return rowIndex; }

    @Override
    public Date realmGet$softDeletedAt() { return softDeletedAt; }

    @Override
    public String realmGet$stockAdjustmentId() { return stockAdjustmentId; }

    @Override
    public Date realmGet$updatedAt() { return updatedAt; }

    /**
     * Setters store the string exactly as given; no parsing or rounding happens at this level.
     */
    @Override
    public void realmSet$_amount(String s) { this._amount = s; }

    @Override
    public void realmSet$_productPrice(String s) { this._productPrice = s; }

    @Override
    public void realmSet$_productTaxRate(String s) { this._productTaxRate = s; }

    @Override
    public void realmSet$_purchaseRate(String s) { this._purchaseRate = s; }

    @Override
    public void realmSet$_quantity(String s) { this._quantity = s; }

    @Override
    public void realmSet$_tax(String s) { this._tax = s; }

    @Override
    public void realmSet$_unitCost(String s) { this._unitCost = s; }

    @Override
    public void realmSet$createdAt(Date createdAt) { this.createdAt = createdAt; }

    @Override
    public void realmSet$id(String id) { this.id = id; }

    @Override
    public void realmSet$kind(int kind) { this.kind = kind; }

    @Override
    public void realmSet$productCategoryName(String productCategoryName) { this.productCategoryName = productCategoryName; }

    @Override
    public void realmSet$productCode(String productCode) { this.productCode = productCode; }

    @Override
    public void realmSet$productId(String productId) { this.productId = productId; }

    @Override
    public void realmSet$productName(String productName) { this.productName = productName; }

    @Override
    public void realmSet$productTaxationType(int productTaxationType) { this.productTaxationType = productTaxationType; }

    @Override
    public void realmSet$rowIndex(int rowIndex) { this.rowIndex = rowIndex; }

    @Override
    public void realmSet$softDeletedAt(Date softDeletedAt) { this.softDeletedAt = softDeletedAt; }

    /**
     * StockAdjustment.cloneWithNewId calls this through setStockAdjustmentId to tie a copied
     * detail to its new parent.
     */
    @Override
    public void realmSet$stockAdjustmentId(String stockAdjustmentId) { this.stockAdjustmentId = stockAdjustmentId; }

    @Override
    public void realmSet$updatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
}
