/*
 * A product record that Realm persists and that Gson fills from JSON keys given by
 * @SerializedName. Price and tax rate are stored as strings and exposed as BigDecimal values that
 * are re-parsed on every read. Every getter and setter goes through the realmGet$/realmSet$
 * accessors, so a Realm-managed proxy that overrides them supplies the storage in place of these
 * plain fields. The nested enums convert between taxation-type numbers, tax-rate labels and
 * constants.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.ProductRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@RealmClass
public class Product implements RealmModel, Serializable, ProductRealmProxyInterface {

    public static final String OTHER_PRODUCT_ID = "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF";
    public static final String POSTAGE_STRING = "送料";

    /**
     * As the Realm primary key, id is unique for each stored Product.
     */
    @PrimaryKey
    private String id;
    @SerializedName("member_id")
    private String memberId;
    private String name;
    private String _price;
    @Ignore
    private BigDecimal price;
    @SerializedName("product_category_id")
    private String productCategoryId;
    @SerializedName("product_category_name")
    private String productCategoryName;
    private String code;
    @SerializedName("registered_at")
    private Date registeredAt;
    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    /**
     * The persisted string form of the tax rate, kept in the same way as _price.
     */
    private String _tax_rate;
    @Ignore
    private BigDecimal taxRate;
    @SerializedName("sorting_code")
    private String sortingCode;
    /**
     * TaxationType.findRaw turns this int into a constant. 2 gives 税込, and an unmatched value
     * gives null.
     */
    @SerializedName("taxation_type")
    private int taxationType;
    @SerializedName("valuation_type")
    private String valuationType;
    @SerializedName("is_bundle")
    private int isBundle; // バンドル商品のフラグ
    @SerializedName("is_new")
    private int isNew; // 新商品のフラグ

    public Product() {
        // a managed proxy needs its Realm context before any field access
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Runs after the context injection, so a managed object also takes the empty string
        // through its proxy setter. valuationType therefore starts as "" rather than null.
        realmSet$valuationType("");
    }

    public BigDecimal getPrice() {
    	// Re-parses the stored string on every call and overwrites the cached field, so that field
    	// reflects only the latest get or set.
    	price = NumberUtils.bigDecimal(realmGet$_price());
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    	// The argument must be non-null because toString is called on it. For example, 980.0 is
    	// stored as "980.0" and is re-parsed by the next getPrice.
    	realmSet$_price(price.toString());
    }

    public BigDecimal getTaxRate() {
        // Parsed from the stored string in the same way as getPrice.
        taxRate = NumberUtils.bigDecimal(realmGet$_tax_rate());
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
        // TaxRate.TenPercent.getTaxRate() would be stored as "0.1". The argument must be non-null
        // here as well.
        realmSet$_tax_rate(taxRate.toString());
    }

    public String getId() {
    	// The plain getters and setters from here on only forward to the realm accessors, and
    	// never touch fields directly.
    	return realmGet$id();
    }

    public void setId(String id) {
    	realmSet$id(id);
    }

    public String getMemberId() {
    	return realmGet$memberId();
    }

    public void setMemberId(String memberId) {
    	realmSet$memberId(memberId);
    }

    public String getName() {
    	return realmGet$name();
    }

    public void setName(String name) {
    	realmSet$name(name);
    }

    public String getProductCategoryId() {
    	return realmGet$productCategoryId();
    }

    public void setProductCategoryId(String productCategoryId) {
    	realmSet$productCategoryId(productCategoryId);
    }

    public String getProductCategoryName() {
    	return realmGet$productCategoryName();
    }

    public void setProductCategoryName(String productCategoryName) {
    	realmSet$productCategoryName(productCategoryName);
    }

    public String getCode() {
    	return realmGet$code();
    }

    public void setCode(String code) {
    	realmSet$code(code);
    }

    public Date getRegisteredAt() {
    	return realmGet$registeredAt();
    }

    public void setRegisteredAt(Date registeredAt) {
    	realmSet$registeredAt(registeredAt);
    }

    public Date getSoftDeletedAt() {
    	return realmGet$softDeletedAt();
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
    	realmSet$softDeletedAt(softDeletedAt);
    }

    public Date getCreatedAt() {
    	return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
    	realmSet$createdAt(createdAt);
    }

    public Date getUpdatedAt() {
    	return realmGet$updatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
    	realmSet$updatedAt(updatedAt);
    }

    public String getSortingCode() {
        return realmGet$sortingCode();
    }

    public void setSortingCode(String sortingCode) {
        realmSet$sortingCode(sortingCode);
    }

    public int getTaxationType() {
        return realmGet$taxationType();
    }

    public void setTaxationType(int taxationType) {
        realmSet$taxationType(taxationType);
    }

    public String getValuationType() {
        return realmGet$valuationType();
    }

    public void setValuationType(String valuationType) {
        realmSet$valuationType(valuationType);
    }

    public int getIsBundle() {
        return realmGet$isBundle();
    }

    public void setIsBundle(int isBundle) {
        realmSet$isBundle(isBundle);
    }

    public int getIsNew() {
        return realmGet$isNew();
    }

    public void setIsNew(int isNew) {
        realmSet$isNew(isNew);
    }

    /**
     * These accessors read and write the fields of an object Realm does not manage. A generated
     * proxy subclass overrides them to use the database instead.
     */
    @Override
    public String realmGet$_price() {
        return _price;
    }

    @Override
    public String realmGet$_tax_rate() {
        return _tax_rate;
    }

    @Override
    public String realmGet$code() {
        return code;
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
    public int realmGet$isBundle() {
        return isBundle;
    }

    @Override
    public int realmGet$isNew() {
        return isNew;
    }

    @Override
    public String realmGet$memberId() {
        return memberId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$productCategoryId() {
        return productCategoryId;
    }

    @Override
    public String realmGet$productCategoryName() {
        return productCategoryName;
    }

    @Override
    public Date realmGet$registeredAt() {
        return registeredAt;
    }

    @Override
    public Date realmGet$softDeletedAt() {
        return softDeletedAt;
    }

    @Override
    public String realmGet$sortingCode() {
        return sortingCode;
    }

    @Override
    public int realmGet$taxationType() {
        return taxationType;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public String realmGet$valuationType() {
        return valuationType;
    }

    @Override
    public void realmSet$_price(String price) {
        _price = price;
    }

    @Override
    public void realmSet$_tax_rate(String taxRate) {
        _tax_rate = taxRate;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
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
    public void realmSet$isBundle(int isBundle) {
        this.isBundle = isBundle;
    }

    @Override
    public void realmSet$isNew(int isNew) {
        this.isNew = isNew;
    }

    @Override
    public void realmSet$memberId(String memberId) {
        this.memberId = memberId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$productCategoryId(String productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    @Override
    public void realmSet$productCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    @Override
    public void realmSet$registeredAt(Date registeredAt) {
        this.registeredAt = registeredAt;
    }

    @Override
    public void realmSet$softDeletedAt(Date softDeletedAt) {
        this.softDeletedAt = softDeletedAt;
    }

    @Override
    public void realmSet$sortingCode(String sortingCode) {
        this.sortingCode = sortingCode;
    }

    @Override
    public void realmSet$taxationType(int taxationType) {
        this.taxationType = taxationType;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$valuationType(String valuationType) {
        this.valuationType = valuationType;
    }

    /**
     * Raw values run from -1 to 2 and match the int stored in taxationType.
     */
    public enum TaxationType {
        非課税(-1),
        不課税(0),
        税抜(1),
        税込(2),
        ;

        private int rawValue;

        TaxationType (int raw) {
            rawValue = raw;
        }

        public int getRawValue() { return rawValue; }

        /**
         * Returns the first constant whose raw value matches, or null when none does.
         */
        public static TaxationType findRaw(int raw) {
            for (TaxationType t : TaxationType.values()) {
                if (t.rawValue == raw) return t;
            }
            return null;
        }

        public static TaxationType typeValueOf(String enumStr){
            for (TaxationType t : TaxationType.values()) {
                // Matches on the constant name, because the enum does not override toString. A
                // null or unknown string falls through to the default below.
                if (t.toString().equals(enumStr)) {
                    return t;
                }
            }
            // 指定されたTaxationTypeがない場合はデフォルト値を返す
            return 非課税;
        }
    }

    /**
     * Pairs a display label with the matching decimal rate.
     */
    public enum TaxRate {
        EightPercent("8%", "0.08"),
        TenPercent("10%", "0.1");

        private String taxRateString;
        private BigDecimal taxRate;

        TaxRate (String str, String rate) {
            taxRateString = str;
            // Building the BigDecimal from a string keeps the value exact: 0.1 has scale 1 and
            // 0.08 has scale 2.
            taxRate = new BigDecimal(rate);
        }

        public static TaxRate typeValueOf(String rateStr) {
            for (TaxRate t : TaxRate.values()) {
                // The label must match exactly, so "10%" gives TenPercent while "10 %" or null
                // falls back to EightPercent.
                if (t.getTaxRateString().equals(rateStr)) {
                    return t;
                }
            }
            // 指定されたRateTypeがない場合はデフォルト値を返す
            return EightPercent;
        }

        public String getTaxRateString() { return taxRateString; }

        public BigDecimal getTaxRate() { return taxRate; }

    }

}
