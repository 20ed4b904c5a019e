/*
 * Holds one stock-adjustment record as a Realm model with a list of StockAdjustmentDetail rows,
 * and presents it through the Dealing.Dealings interface beside other kinds of dealing. Money
 * totals are persisted as strings in _totalTax and _totalAmount, and the BigDecimal getters
 * reparse those strings on each call. Each public accessor goes through a realmGet$ or realmSet$
 * method, so a Realm proxy subclass can override those to use managed storage instead of these
 * fields. cloneWithNewId copies the record and its details under fresh UUIDs, pointing each copied
 * detail back at the new parent id.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.StockAdjustmentRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class StockAdjustment implements RealmModel, Serializable, Dealing.Dealings, Cloneable,
        StockAdjustmentRealmProxyInterface {

    private String id;
    private Date date;
    /**
     * Id of the record this one was copied from; the constructor starts it as an empty string
     * rather than null, and isOverWritten looks for other records whose value here equals this
     * record's id.
     */
    @SerializedName("original_stock_adjustment_id")
    private String originalStockAdjustmentId;
    /**
     * Cache of the parsed _totalTax, overwritten by every getTotalTax call; the string field is
     * the one the realm accessors store.
     */
    @SerializedName("total_tax")
    private BigDecimal totalTax;
    @SerializedName("total_amount")
    private BigDecimal totalAmount;

    @SerializedName("created_at")
    private Date createdAt;

    /**
     * cloneWithNewId clears this on the copy, so a copy of a soft-deleted record starts undeleted.
     */
    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;  // これは論理削除を示す

    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * String form written by setTotalTax through toString, so new BigDecimal("120.50") is kept as
     * "120.50" and parses back to the same value.
     */
    @SerializedName("_total_tax")
    private String _totalTax;

    @SerializedName("_total_amount")
    private String _totalAmount;

    @SerializedName("stock_adjustment_details")
    private RealmList<StockAdjustmentDetail> stockAdjustmentDetail;

    private Date localUpdateTime;

    /**
     * The proxy context is injected before any realmSet$ call so that, on a proxy, the following
     * write reaches managed storage.
     */
    public StockAdjustment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$originalStockAdjustmentId("");
    }

    @Override
    public String getId() { return realmGet$id(); }
    public void setId(String id) { realmSet$id(id); }
    @Override
    public Date getDate() { return realmGet$date(); }
    public void setDate(Date date) { realmSet$date(date); }
    public String getOriginalStockAdjustmentId() { return realmGet$originalStockAdjustmentId(); }
    public void setOriginalStockAdjustmentId(String originalStockAdjustmentId) { realmSet$originalStockAdjustmentId(originalStockAdjustmentId); }

    /**
     * Parsing on every call means a value written straight through realmSet$_totalTax is still
     * seen here.
     */
    public BigDecimal getTotalTax() {
        this.totalTax = NumberUtils.bigDecimal(realmGet$_totalTax());
        return this.totalTax;
    }
    /**
     * totalTax must not be null, because toString is called on it; the cached and string forms are
     * both updated.
     */
    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
        realmSet$_totalTax(totalTax.toString());
    }

    public BigDecimal getTotalAmount() {
        this.totalAmount = NumberUtils.bigDecimal(realmGet$_totalAmount());
        return this.totalAmount;
    }
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
        realmSet$_totalAmount(totalAmount.toString());
    }

    public Date getCreatedAt() { return realmGet$createdAt(); }
    public void setCreatedAt(Date createdAt) { realmSet$createdAt(createdAt); }
    public Date getSoftDeletedAt() { return realmGet$softDeletedAt(); }
    public void setSoftDeletedAt(Date softDeletedAt) { realmSet$softDeletedAt(softDeletedAt); }
    @Override
    public Date getUpdatedAt() { return realmGet$updatedAt(); }
    public void setUpdatedAt(Date updatedAt) { realmSet$updatedAt(updatedAt); }
    @Override
    public String getDateStringYMDFormat() { return DateUtils.jstTimeString(realmGet$date()); }

    public RealmList<StockAdjustmentDetail> getStockAdjustmentDetail() {
        return realmGet$stockAdjustmentDetail();
    }
    public void setStockAdjustmentDetail(RealmList<StockAdjustmentDetail> stockAdjustmentDetail) {
        realmSet$stockAdjustmentDetail(stockAdjustmentDetail);
    }

    public void setLocalUpdateTime(Date localUpdateTime) { realmSet$localUpdateTime(localUpdateTime); }
    @Override
    public Date getLocalUpdateTime() { return realmGet$localUpdateTime(); }

    // --- for Dealing.Dealings interface
    @Override
    public Dealing.Kind getType() { return Dealing.Kind.STOCK_ADJUSTMENT; }

    @Override
    public Boolean isDeleteCustomer() {
        return false;
    }

    /**
     * Names the record by the kind of its last detail row, used as an index into
     * StockAdjustmentKind.values(): with three constants, kind 0 gives the first constant's name,
     * kind 2 the third, and kind 3 an empty string. A null or empty detail list also gives an
     * empty string.
     */
    @Override
    public String getName(DataManager dataManager) {
        if (getStockAdjustmentDetail() == null || getStockAdjustmentDetail().size() <= 0) {
            return "";
        }
        int iKind = getStockAdjustmentDetail().last().getKind();
        if (iKind < StockAdjustmentDetail.StockAdjustmentKind.values().length) {
            // ここ、日本語になってしまうな。。
            return StockAdjustmentDetail.StockAdjustmentKind.values()[iKind].toString();
        }
        return "";
    }

    public int getProductTaxationType() {
        return 0;
    }

    @Override
    public int getMethodOfPayment() { return 0; }

    /**
     * Each total is truncated by intValue before adding, so amount 100.9 and tax 10.9 give 100 +
     * 10 = 110 rather than 111.
     */
    @Override
    public int getTotalPrice() { return getTotalAmount().intValue() + getTotalTax().intValue(); }

    @Override
    public String getOriginalId() { return getOriginalStockAdjustmentId(); }

    /**
     * Copies the details into a new ArrayList typed as the interface, so changes to the returned
     * list leave the RealmList untouched; the detail list must be non-null here.
     */
    @Override
    public List<Dealing.DealingDetails> getDealingDetails() {
        List<Dealing.DealingDetails> list = new ArrayList<>();
        for (StockAdjustmentDetail d : getStockAdjustmentDetail()) {
            list.add(d);
        }
        return list;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the source's RealmList until
     * cloneWithNewId replaces it.
     */
    @Override
    protected StockAdjustment clone() throws CloneNotSupportedException {
        return (StockAdjustment) super.clone();
    }

    /**
     * The copy gets a random UUID id and a cleared soft-delete date, and its detail list is
     * rebuilt from cloneWithNewDetailId copies whose stockAdjustmentId is set to the new id,
     * leaving the source's details unchanged. originalStockAdjustmentId and the totals carry over
     * as they are.
     */
    @Override
    public Dealing.Dealings cloneWithNewId() {
        StockAdjustment orgAdjustment = new StockAdjustment();
        try {
            StockAdjustment adjustment = clone();
            adjustment.setId(UUID.randomUUID().toString());
            adjustment.setSoftDeletedAt(null);
            RealmList<StockAdjustmentDetail> details = new RealmList<>();
            for (StockAdjustmentDetail d : adjustment.getStockAdjustmentDetail()) {
                StockAdjustmentDetail od = (StockAdjustmentDetail) d.cloneWithNewDetailId();
                od.setStockAdjustmentId(adjustment.getId());
                details.add(od);
            }
            adjustment.setStockAdjustmentDetail(details);
            return adjustment;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only when clone throws; the caller then gets a blank record with no id and no
        // details, not a copy.
        return orgAdjustment;
    }

    /**
     * Passes this class, the field name originalStockAdjustmentId and this record's id to
     * hasValue, so the answer concerns records that name this one as their original.
     */
    @Override
    public boolean isOverWritten(LocalDataManager localDataManager) {
        return localDataManager.hasValue(getClass(), "originalStockAdjustmentId", this.realmGet$id());
    }

    // --- Realm accessors
    @Override
    public String realmGet$_totalAmount() { return _totalAmount; }

    @Override
    public String realmGet$_totalTax() { return _totalTax; }

    @Override
    public Date realmGet$createdAt() { return createdAt; }

    @Override
    public Date realmGet$date() { return date; }

    @Override
    public String realmGet$id() { return id; }

    @Override
    public Date realmGet$localUpdateTime() { return localUpdateTime; }

    @Override
    public String realmGet$originalStockAdjustmentId() { return originalStockAdjustmentId; }

    @Override
    public Date realmGet$softDeletedAt() { return softDeletedAt; }

    @Override
    public RealmList<StockAdjustmentDetail> realmGet$stockAdjustmentDetail() { return stockAdjustmentDetail; }

    @Override
    public Date realmGet$updatedAt() { return updatedAt; }

    /**
     * Setters store exactly the value given; parsing and formatting happen only in the public
     * BigDecimal getters and setters.
     */
    @Override
    public void realmSet$_totalAmount(String s) { this._totalAmount = s; }

    @Override
    public void realmSet$_totalTax(String s) { this._totalTax = s; }

    @Override
    public void realmSet$createdAt(Date createdAt) { this.createdAt = createdAt; }

    @Override
    public void realmSet$date(Date date) { this.date = date; }

    @Override
    public void realmSet$id(String id) { this.id = id; }

    @Override
    public void realmSet$localUpdateTime(Date localUpdateTime) { this.localUpdateTime = localUpdateTime; }

    @Override
    public void realmSet$originalStockAdjustmentId(String originalStockAdjustmentId) { this.originalStockAdjustmentId = originalStockAdjustmentId; }

    @Override
    public void realmSet$softDeletedAt(Date softDeletedAt) { this.softDeletedAt = softDeletedAt; }

    @Override
    public void realmSet$stockAdjustmentDetail(RealmList<StockAdjustmentDetail> stockAdjustmentDetail) { this.stockAdjustmentDetail = stockAdjustmentDetail; }

    @Override
    public void realmSet$updatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
}
