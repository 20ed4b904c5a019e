/*
 * Realm model and Gson DTO for one stocktaking record, which is also a Dealing of kind STOCKTAKING
 * and its own single detail. Money, rate and quantity are stored as String fields prefixed with an
 * underscore. Each BigDecimal getter parses its string through NumberUtils and refreshes an
 * ignored cache field, and each setter writes both. calculateAmount and calculateTax read unit
 * cost, quantity and tax rate from those strings, and getTotalPrice sums the truncated results.
 * cloneWithNewId copies the record under a fresh UUID with its soft-delete date cleared.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.StocktakingDetailRealmProxyInterface;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 棚卸(1商品1日1件)。Dealing の STOCKTAKING として、自分自身を唯一の明細として返します。
 * 金額などは PurchaseDetail と同じく "_x" の文字列に保存し、BigDecimal はその読み出しキャッシュです
 */
@RealmClass
public class StocktakingDetail implements RealmModel, Serializable, Cloneable, Dealing.Dealings, Dealing.DealingDetails,
        StocktakingDetailRealmProxyInterface {
    /**
     * Primary key. cloneWithNewId replaces it with a random UUID so the copy can be stored beside
     * the source.
     */
    @PrimaryKey
    @Required
    private String id;
    /**
     * Stored as given. getDateStringYMDFormat adds nine hours to it before formatting.
     */
    private Date date;
    @SerializedName("product_id") private String productId;
    @SerializedName("product_name") private String productName;
    @SerializedName("product_code") private String productCode;
    @SerializedName("product_category_name") private String productCategoryName;
    @SerializedName("product_taxation_type") private int productTaxationType;
    /**
     * Ignored by Realm, so getProductPrice rebuilds it from _productPrice on every call. Gson may
     * fill it from product_price, but the getter overwrites it from the string.
     */
    @Ignore @SerializedName("product_price") private BigDecimal productPrice;
    /**
     * Persisted form of the price; the constructor sets it to "0".
     */
    @SerializedName("_product_price") private String _productPrice;
    @Ignore @SerializedName("product_tax_rate") private BigDecimal productTaxRate;
    /**
     * Persisted tax rate, "0.08" by default, used as the multiplier in calculateTax.
     */
    @SerializedName("_product_tax_rate") private String _productTaxRate;
    /**
     * quantity and _quantity have no SerializedName, so Gson uses the field names as the JSON
     * keys.
     */
    @Ignore private BigDecimal quantity;
    private String _quantity;
    @Ignore @SerializedName("unit_cost") private BigDecimal unitCost;
    @SerializedName("_unit_cost") private String _unitCost;
    /**
     * Ignored cache of _amount, written by calculateAmount through setAmount.
     */
    @Ignore private BigDecimal amount;
    private String _amount;
    @Ignore private BigDecimal tax;
    private String _tax;
    /**
     * Required by Realm, so the constructor starts it as "" rather than null. isOverWritten
     * searches this field for other records' ids.
     */
    @Required
    @SerializedName("original_stocktaking_detail_id") private String originalStocktakingDetailId;
    /**
     * clone copies this field, and cloneWithNewId then clears it to null.
     */
    @SerializedName("soft_deleted_at") private Date softDeletedAt;
    private Date localUpdateTime;
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("updated_at") private Date updatedAt;

    /**
     * Gson もこのコンストラクタを使うので、JSONに無い金額は 0、original_stocktaking_detail_id は "" になります
     */
    public StocktakingDetail() {
        // When this instance is a Realm proxy, its object context is injected first, so the
        // realmSet$ calls below go to the proxy's storage.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$_productPrice("0");
        // The default rate of 0.08 stays on any record whose JSON lacks _product_tax_rate.
        realmSet$_productTaxRate("0.08");
        realmSet$_quantity("0");
        realmSet$_unitCost("0");
        realmSet$_amount("0");
        realmSet$_tax("0");
        realmSet$originalStocktakingDetailId("");
    }

    @Override
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    @Override
    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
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

    @Override
    public BigDecimal getProductPrice() {
        // Parses the stored string on each call and refreshes the ignored field, so that field
        // only mirrors the last read or write.
        productPrice = NumberUtils.bigDecimal(realmGet$_productPrice());
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
        // Stored through BigDecimal.toString, which keeps the scale, so 1200.00 stays "1200.00". A
        // null argument throws NullPointerException.
        realmSet$_productPrice(productPrice.toString());
    }

    @Override
    public BigDecimal getProductTaxRate() {
        productTaxRate = NumberUtils.bigDecimal(realmGet$_productTaxRate());
        return productTaxRate;
    }

    public void setProductTaxRate(BigDecimal productTaxRate) {
        this.productTaxRate = productTaxRate;
        realmSet$_productTaxRate(productTaxRate.toString());
    }

    @Override
    public BigDecimal getQuantity() {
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

    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
        realmSet$_unitCost(unitCost.toString());
    }

    public BigDecimal getAmount() {
        amount = NumberUtils.bigDecimal(realmGet$_amount());
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        realmSet$_amount(amount.toString());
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
     * 単価 × 数量 × 税率(丸めなし)
     */
    public void calculateTax() {
        // Reads the rate from its string, so a rate passed to setProductTaxRate applies
        // immediately. Unit cost 1000, quantity 3 and rate 0.08 give 240.00. There is no rounding,
        // so 123 × 1 × 0.08 is stored as 9.84.
        setTax(getUnitCost().multiply(getQuantity()).multiply(getProductTaxRate()));
    }

    /**
     * 単価 × 数量(税抜)
     */
    public void calculateAmount() {
        // The amount is not recomputed when unit cost or quantity change; call this before
        // getTotalPrice.
        setAmount(getUnitCost().multiply(getQuantity()));
    }

    public String getOriginalStocktakingDetailId() {
        return realmGet$originalStocktakingDetailId();
    }

    public void setOriginalStocktakingDetailId(String originalStocktakingDetailId) {
        realmSet$originalStocktakingDetailId(originalStocktakingDetailId);
    }

    public Date getSoftDeletedAt() {
        return realmGet$softDeletedAt();
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
        realmSet$softDeletedAt(softDeletedAt);
    }

    @Override
    public Date getLocalUpdateTime() {
        return realmGet$localUpdateTime();
    }

    public void setLocalUpdateTime(Date localUpdateTime) {
        realmSet$localUpdateTime(localUpdateTime);
    }

    @Override
    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    @Override
    public String getOriginalId() {
        return getOriginalStocktakingDetailId();
    }

    @Override
    public String getName(DataManager dataManager) {
        // Fixed label returned for every stocktaking record.
        return "棚卸入力";
    }

    /**
     * 金額と税をそれぞれ切り捨ててから足します
     */
    @Override
    public int getTotalPrice() {
        // intValue truncates each part: amount 1000.5 and tax 80.04 give 1000 + 80 = 1080.
        return getAmount().intValue() + getTax().intValue();
    }

    /**
     * 棚卸は自分自身が唯一の明細です
     */
    @Override
    public List<Dealing.DealingDetails> getDealingDetails() {
        // A new list on each call, holding this same instance, so edits made through the detail
        // change the record itself.
        List<Dealing.DealingDetails> ret = new ArrayList<>();
        ret.add(this);
        return ret;
    }

    @Override
    public String getDateStringYMDFormat() {
        // Adds nine hours to the stored date, then formats it as yyyy/MM/dd.
        return DateUtils.jstTimeString(getDate());
    }

    @Override
    public int getMethodOfPayment() {
        // Returns 0 for every stocktaking record.
        return 0;
    }

    @Override
    public Dealing.Kind getType() {
        return Dealing.Kind.STOCKTAKING;
    }

    @Override
    public boolean isOverWritten(LocalDataManager localDataManager) {
        // この棚卸のidを originalStocktakingDetailId に持つ棚卸があるか
        return localDataManager.hasValue(this.getClass(), "originalStocktakingDetailId", this.getId());
    }

    @Override
    protected StocktakingDetail clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so Date instances and the cached BigDecimals are
        // shared with the source.
        return (StocktakingDetail) super.clone();
    }

    @Override
    public Dealing.Dealings cloneWithNewId() {
        // Starts as a fresh default record, which is returned only if clone throws.
        StocktakingDetail stocktakingDetail = new StocktakingDetail();
        try {
            stocktakingDetail = clone();
            // The new random id makes the copy a separate row; originalStocktakingDetailId and all
            // other fields keep the source's values.
            stocktakingDetail.setId(UUID.randomUUID().toString());
            // A copy of a soft-deleted record comes back live.
            stocktakingDetail.setSoftDeletedAt(null);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stocktakingDetail;
    }

    @Override
    public Dealing.DealingDetails cloneWithNewDetailId() {
        // Returns the same copy as cloneWithNewId, because this record is its own detail.
        return (Dealing.DealingDetails) cloneWithNewId();
    }

    @Override
    public Boolean isDeleteCustomer() {
        // Returns false for every stocktaking record.
        return false;
    }

    @Override
    public String realmGet$id() {
        // Plain field accessors that Realm's generated proxy overrides; outside Realm they read
        // and write the fields directly.
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(Date value) {
        this.date = value;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public void realmSet$productId(String value) {
        this.productId = value;
    }

    @Override
    public String realmGet$productName() {
        return productName;
    }

    @Override
    public void realmSet$productName(String value) {
        this.productName = value;
    }

    @Override
    public String realmGet$productCode() {
        return productCode;
    }

    @Override
    public void realmSet$productCode(String value) {
        this.productCode = value;
    }

    @Override
    public String realmGet$productCategoryName() {
        return productCategoryName;
    }

    @Override
    public void realmSet$productCategoryName(String value) {
        this.productCategoryName = value;
    }

    @Override
    public String realmGet$_productPrice() {
        return _productPrice;
    }

    @Override
    public void realmSet$_productPrice(String value) {
        this._productPrice = value;
    }

    @Override
    public String realmGet$_productTaxRate() {
        return _productTaxRate;
    }

    @Override
    public void realmSet$_productTaxRate(String value) {
        this._productTaxRate = value;
    }

    @Override
    public int realmGet$productTaxationType() {
        return productTaxationType;
    }

    @Override
    public void realmSet$productTaxationType(int value) {
        this.productTaxationType = value;
    }

    @Override
    public String realmGet$_quantity() {
        return _quantity;
    }

    @Override
    public void realmSet$_quantity(String value) {
        this._quantity = value;
    }

    public String realmGet$_unitCost() {
        return _unitCost;
    }

    public void realmSet$_unitCost(String value) {
        this._unitCost = value;
    }

    public String realmGet$_amount() {
        return _amount;
    }

    public void realmSet$_amount(String value) {
        this._amount = value;
    }

    public String realmGet$_tax() {
        return _tax;
    }

    public void realmSet$_tax(String value) {
        this._tax = value;
    }

    @Override
    public String realmGet$originalStocktakingDetailId() {
        return originalStocktakingDetailId;
    }

    @Override
    public void realmSet$originalStocktakingDetailId(String value) {
        this.originalStocktakingDetailId = value;
    }

    @Override
    public Date realmGet$softDeletedAt() {
        return softDeletedAt;
    }

    @Override
    public void realmSet$softDeletedAt(Date value) {
        this.softDeletedAt = value;
    }

    @Override
    public Date realmGet$localUpdateTime() {
        return localUpdateTime;
    }

    @Override
    public void realmSet$localUpdateTime(Date value) {
        this.localUpdateTime = value;
    }

    /**
     * createdAt has only these Realm accessors and no public getter or setter.
     */
    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$createdAt(Date value) {
        this.createdAt = value;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$updatedAt(Date value) {
        this.updatedAt = value;
    }
}
