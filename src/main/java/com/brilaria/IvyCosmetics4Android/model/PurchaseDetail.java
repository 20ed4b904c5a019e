/*
 * Models one line item of a purchase as a Realm model that Gson can also read and write. Each
 * money or quantity value is kept twice: as a BigDecimal field and as an underscore-prefixed
 * String twin. The realmGet$/realmSet$ accessors only touch the String. The public getters
 * re-parse that String with NumberUtils.bigDecimal on every call, so the String is the value of
 * record, and the setters write both forms. calculateUnitCost, calculateTax and calculateAmount
 * store values derived from the other fields. Tax and amount read the stored unit cost, so
 * calculateUnitCost must run first. cloneWithNewDetailId copies a row under a fresh random id.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.PurchaseDetailRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class PurchaseDetail implements RealmModel, Serializable, Dealing.DealingDetails, Cloneable,
        PurchaseDetailRealmProxyInterface {
    private String id;
    @SerializedName("purchase_id") private String purchaseId;
    @SerializedName("row_index") private int rowIndex;
    @SerializedName("product_id") private String productId;
    @SerializedName("product_name") private String productName;
    @SerializedName("product_code") private String productCode;
    @SerializedName("product_category_name") private String productCategoryName;
    @SerializedName("product_taxation_type") private int productTaxationType;
    @SerializedName("product_valuation_type") private String productValuationType;
    @SerializedName("product_tax_rate") private BigDecimal productTaxRate;
    /**
     * The String twin holds the tax rate; productTaxRate is only a cache that getProductTaxRate
     * overwrites from it.
     */
    @SerializedName("_product_tax_rate") private String _productTaxRate;
    @SerializedName("product_price") private BigDecimal productPrice;
    @SerializedName("_product_price") private String _productPrice;
    @SerializedName("purchase_rate") private BigDecimal purchaseRate;
    @SerializedName("_purchase_rate") private String _purchaseRate;

    /**
     * Unit cost is stored as a String like the other numbers, so writing unitCost directly is lost
     * on the next getUnitCost call.
     */
    @SerializedName("unit_cost") private BigDecimal unitCost;
    @SerializedName("_unit_cost") private String _unitCost;

    /**
     * These three have no SerializedName, so Gson maps them under their field names as written.
     */
    private BigDecimal quantity;
    private String _quantity;
    private BigDecimal amount;
    private String _amount;
    private BigDecimal tax;
    private String _tax;
    /**
     * Date fields are held as plain references, so clone shares the same Date objects between
     * copies.
     */
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("soft_deleted_at") private Date softDeletedAt;

    /**
     * When the instance is a RealmObjectProxy, its object context is injected before any default
     * is written through the realmSet$ methods.
     */
    public PurchaseDetail() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // These defaults mean a fresh detail parses as price 0, quantity 0, purchase rate 1.0,
        // unit cost 0.0, amount 0, tax 0 and tax rate 0.08, with an empty valuation type. Until
        // the caller sets price or quantity, every computed result is 0.
        realmSet$_productPrice("0");
        realmSet$_quantity("0");
        realmSet$_purchaseRate("1.0");
        realmSet$_unitCost("0.0");
        realmSet$_amount("0");
        realmSet$_productTaxRate("0.08");
        realmSet$_tax("0");
        realmSet$productValuationType("");
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getPurchaseId() {
        return realmGet$purchaseId();
    }

    public void setPurchaseId(String purchaseId) {
        realmSet$purchaseId(purchaseId);
    }

    public int getRowIndex() {
        return realmGet$rowIndex();
    }

    public void setRowIndex(int rowIndex) {
        realmSet$rowIndex(rowIndex);
    }

    public String getProductId() {
        return realmGet$productId();
    }

    public void setProductId(String productId) {
        realmSet$productId(productId);
    }

    @Override
    public String getProductName() {
        return realmGet$productName();
    }

    public void setProductName(String productName) {
        realmSet$productName(productName);
    }

    @Override
    public String getProductCode() {
        return realmGet$productCode();
    }

    public void setProductCode(String productCode) {
        realmSet$productCode(productCode);
    }

    @Override
    public String getProductCategoryName() {
        return realmGet$productCategoryName();
    }

    public void setProductCategoryName(String productCategoryName) {
        realmSet$productCategoryName(productCategoryName);
    }

    @Override
    public int getProductTaxationType() {
        return realmGet$productTaxationType();
    }

    public void setProductTaxationType(int productTaxationType) {
        realmSet$productTaxationType(productTaxationType);
    }

    public String getProductValuationType() {
        return realmGet$productValuationType();
    }

    public void setProductValuationType(String productValuationType) {
        realmSet$productValuationType(productValuationType);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public Date getSoftDeletedAt() {
        return realmGet$softDeletedAt();
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
        realmSet$softDeletedAt(softDeletedAt);
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    @Override
    public BigDecimal getProductPrice() {
        // The value is parsed from the stored String on every call. Any earlier value in
        // productPrice is replaced, whatever was assigned to it directly.
        productPrice = NumberUtils.bigDecimal(realmGet$_productPrice());
        return productPrice;
    }

    /**
     * Writes the cache and the stored String from toString. A null argument throws
     * NullPointerException at the toString call.
     */
    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
        realmSet$_productPrice(productPrice.toString());
    }

    /**
     * Unit cost is price times purchase rate, passed through NumberUtils.roundHalfUp. For example,
     * price 1000 at rate 0.7 gives 700 before rounding, and the default rate 1.0 keeps the price.
     */
    public void calculateUnitCost() {
        setUnitCost(NumberUtils.roundHalfUp(getProductPrice().multiply(getPurchaseRate())));
    }

    /**
     * Multiplies the stored unit cost, the quantity and the tax rate, with no rounding here. For
     * example, 700 × 3 × 0.08 gives 168. A stale unit cost gives stale tax, so call
     * calculateUnitCost first.
     */
    public void calculateTax() {
        setTax(getUnitCost().multiply(getQuantity()).multiply(getProductTaxRate()));
    }

    /**
     * Stores unit cost times quantity, for example 700 × 3 = 2100. Like calculateTax, it depends
     * on the unit cost already being current.
     */
    public void calculateAmount() {
        setAmount(getUnitCost().multiply(getQuantity()));
    }

    /**
     * Computes the same product as calculateAmount, but live from the current fields and without
     * storing it.
     */
    public BigDecimal getDiscountAmount() {
        return getUnitCost().multiply(getQuantity());
    }

    @Override
    public BigDecimal getQuantity() {
        // Quantity is re-parsed from its String each call, just as the price is.
        quantity = NumberUtils.bigDecimal(realmGet$_quantity());
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        realmSet$_quantity(quantity.toString());
    }

    @Override
    public BigDecimal getUnitCost() {
        unitCost = NumberUtils.bigDecimal(realmGet$_unitCost());
        return unitCost;
    }

    /**
     * Callers normally reach this through calculateUnitCost, but a direct call also persists the
     * value as its toString form.
     */
    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
        realmSet$_unitCost(unitCost.toString());
    }

    public BigDecimal getAmount() {
        amount = NumberUtils.bigDecimal(realmGet$_amount());
        return amount;
    }

    /**
     * Uses the product price rather than the unit cost, so it ignores the purchase rate. With
     * price 1000, quantity 3 and rate 0.7 it returns 3000, while the amount is 2100.
     */
    public BigDecimal getSubtotal(){
        return getProductPrice().multiply(getQuantity());
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        realmSet$_amount(amount.toString());
    }

    @Override
    public BigDecimal getProductTaxRate() {
        // The default tax rate from the constructor is what is parsed here until setProductTaxRate
        // replaces it.
        productTaxRate = NumberUtils.bigDecimal(realmGet$_productTaxRate());
        return productTaxRate;
    }

    public void setProductTaxRate(BigDecimal productTaxRate) {
        this.productTaxRate = productTaxRate;
        realmSet$_productTaxRate(productTaxRate.toString());
    }

    @Override
    public BigDecimal getTax() {
        tax = NumberUtils.bigDecimal(realmGet$_tax());
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
        realmSet$_tax(tax.toString());
    }

    /**
     * The purchase rate is the multiplier calculateUnitCost applies to the product price.
     */
    public BigDecimal getPurchaseRate() {
        purchaseRate = NumberUtils.bigDecimal(realmGet$_purchaseRate());
        return purchaseRate;
    }

    public void setPurchaseRate(BigDecimal purchaseRate) {
        this.purchaseRate = purchaseRate;
        realmSet$_purchaseRate(purchaseRate.toString());
    }

    /**
     * Object.clone makes a shallow field-by-field copy. The Strings and BigDecimals are immutable,
     * but the Date fields end up shared with the source.
     */
    @Override
    protected PurchaseDetail clone() throws CloneNotSupportedException {
        return (PurchaseDetail) super.clone();
    }

    @Override
    public Dealing.DealingDetails cloneWithNewDetailId() {
        // This is pre-assigned so that if clone fails, the caller gets a default-valued detail
        // instead of null. Because the class implements Cloneable, Object.clone does not throw
        // here.
        PurchaseDetail deepClone = new PurchaseDetail();
        try {
            deepClone = clone();
            // Only the id and the soft-delete date change. purchaseId, rowIndex, product data,
            // numeric Strings and timestamps are carried over from the source.
            deepClone.setId(UUID.randomUUID().toString());
            // Clearing the soft-delete date means a copy of a soft-deleted row comes back as a
            // live row.
            deepClone.setSoftDeletedAt(null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return deepClone;
    }

    /**
     * Returns the raw stored String without parsing. The public BigDecimal getters build on these
     * accessors.
     */
    @Override
    public String realmGet$_amount() {
        return _amount;
    }

    @Override
    public String realmGet$_productPrice() {
        return _productPrice;
    }

    @Override
    public String realmGet$_productTaxRate() {
        return _productTaxRate;
    }

    @Override
    public String realmGet$_purchaseRate() {
        return _purchaseRate;
    }

    @Override
    public String realmGet$_quantity() {
        return _quantity;
    }

    @Override
    public String realmGet$_tax() {
        return _tax;
    }

    @Override
    public String realmGet$_unitCost() {
        return _unitCost;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$productCategoryName() {
        return productCategoryName;
    }

    @Override
    public String realmGet$productCode() {
        return productCode;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public String realmGet$productName() {
        return productName;
    }

    @Override
    public int realmGet$productTaxationType() {
        return productTaxationType;
    }

    @Override
    public String realmGet$productValuationType() {
        return productValuationType;
    }

    @Override
    public String realmGet$purchaseId() {
        return purchaseId;
    }

    @Override
    public int realmGet$rowIndex() {
        return rowIndex;
    }

    @Override
    public Date realmGet$softDeletedAt() {
        return softDeletedAt;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    /**
     * Stores the String as given, with no numeric check. The matching getter later hands it to
     * NumberUtils.bigDecimal.
     */
    @Override
    public void realmSet$_amount(String value) {
        this._amount = value;
    }

    @Override
    public void realmSet$_productPrice(String value) {
        this._productPrice = value;
    }

    @Override
    public void realmSet$_productTaxRate(String value) {
        this._productTaxRate = value;
    }

    @Override
    public void realmSet$_purchaseRate(String value) {
        this._purchaseRate = value;
    }

    @Override
    public void realmSet$_quantity(String value) {
        // Quantity, like the other numeric twins, is read back only through parsing in
        // getQuantity.
        this._quantity = value;
    }

    @Override
    public void realmSet$_tax(String value) {
        this._tax = value;
    }

    @Override
    public void realmSet$_unitCost(String value) {
        this._unitCost = value;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$productCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    @Override
    public void realmSet$productCode(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public void realmSet$productId(String productId) {
        this.productId = productId;
    }

    @Override
    public void realmSet$productName(String productName) {
        this.productName = productName;
    }

    @Override
    public void realmSet$productTaxationType(int productTaxationType) {
        this.productTaxationType = productTaxationType;
    }

    @Override
    public void realmSet$productValuationType(String productValuationType) {
        this.productValuationType = productValuationType;
    }

    @Override
    public void realmSet$purchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    @Override
    public void realmSet$rowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * cloneWithNewDetailId passes null through here to mark the copy as not deleted.
     */
    @Override
    public void realmSet$softDeletedAt(Date softDeletedAt) {
        this.softDeletedAt = softDeletedAt;
    }

    /**
     * The last of the plain field writes. The date is kept by reference, so later changes to the
     * caller's Date object show up here.
     */
    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
