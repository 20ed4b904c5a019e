/*
 * Realm model of a purchase from a supplier with its detail lines, which also implements
 * Dealing.Dealings so it can be handled through that common interface. Money totals are persisted
 * as strings and exposed as BigDecimal. The Dealings methods return fixed values for fields a
 * purchase does not carry, such as payment method or a deleted customer. cloneWithNewId builds a
 * copy with fresh ids for the purchase and for each detail, and originalPurchaseId holds the id of
 * another purchase.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RealmClass
public class Purchase implements RealmModel, Serializable, Cloneable, Dealing.Dealings {

    @SerializedName("purchase_details")
    private RealmList<PurchaseDetail> purchaseDetails;

    public RealmList<PurchaseDetail> getPurchaseDetails() {
        return this.purchaseDetails;
    }

    public void setPurchaseDetails(RealmList<PurchaseDetail> purchaseDetails) {
        this.purchaseDetails = purchaseDetails;
    }

    /**
     * Primary key: Realm keeps stored purchases unique by id, which is why cloneWithNewId draws a
     * new random UUID for each copy.
     */
    @PrimaryKey
    @Required
    private String id;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private Date date;

    public void setDate(Date date) {
        this.date = date;
    }

    @SerializedName("supplier_id")
    private String supplierId;
    @SerializedName("supplier_name")
    private String supplierName;

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    @SerializedName("original_purchase_id")
    private String originalPurchaseId;

    public String getOriginalPurchaseId() {
        return originalPurchaseId;
    }

    public void setOriginalPurchaseId(String originalPurchaseId) {
        this.originalPurchaseId = originalPurchaseId;
    }

    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;
    @SerializedName("updated_at")
    private Date updatedAt;

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }



    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public Date getLocalUpdateTime() {
        return localUpdateTime;
    }

    private Date localUpdateTime;

    public void setLocalUpdateTime(Date localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getSoftDeletedAt() {
        return softDeletedAt;
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
        this.softDeletedAt = softDeletedAt;
    }

    @Override
    public String getDateStringYMDFormat() {
        return DateUtils.jstTimeString(this.date);
    }

    @Ignore
    @SerializedName("total_tax")
    private BigDecimal totalTax;
    @Ignore
    @SerializedName("total_amount")
    private BigDecimal totalAmount;
    @SerializedName("_total_tax")
    private String _totalTax;
    @SerializedName("_total_amount")
    private String _totalAmount;

    public BigDecimal getTotalTax() {
        totalTax = NumberUtils.bigDecimal(_totalTax);
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
        this._totalTax = this.totalTax.toString();
    }

    public BigDecimal getTotalAmount() {
        totalAmount = NumberUtils.bigDecimal(_totalAmount);
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
        this._totalAmount = this.totalAmount.toString();
    }

    public Date getDate() {
        return date;
    }

    @Override
    public Dealing.Kind getType() {
        return Dealing.Kind.PURCHASE;
    }

    /**
     * Each total is cut to an int separately before adding: an amount of 1000.7 and a tax of 80.9
     * give 1000 + 80 = 1080.
     */
    @Override
    public int getTotalPrice() {
        return this.getTotalAmount().intValue() + this.getTotalTax().intValue();
    }

    @Override
    public Boolean isDeleteCustomer() {
        return false;
    }

    @Override
    public int getMethodOfPayment() {
        return 0;
    }

    /**
     * Returns a fixed label and does not use dataManager.
     */
    @Override
    public String getName(DataManager dataManager) {
        return "仕入入力";
    }

    public int getProductTaxationType() {
        return 0;
    }

    @Override
    public String getOriginalId() {
        return originalPurchaseId;
    }

    /**
     * Copies the details into a new List<Dealing.DealingDetails>, because a
     * RealmList<PurchaseDetail> cannot be returned as that type directly; adding to the returned
     * list leaves the purchase unchanged.
     */
    @Override
    public List<Dealing.DealingDetails> getDealingDetails() {
        List<Dealing.DealingDetails> ret = new ArrayList<>();
        for (PurchaseDetail pd : this.getPurchaseDetails()) {
            ret.add(pd);
        }
        return ret;
    }

    /**
     * originalPurchaseId starts as an empty string, so getOriginalId returns "" rather than null
     * when it was never set.
     */
    public Purchase() {
        originalPurchaseId = "";
    }

    @Override
    protected Purchase clone() throws CloneNotSupportedException {
        return (Purchase) super.clone();
    }

    /**
     * super.clone makes a shallow copy that would share the detail list, so each detail is cloned
     * with its own new id, pointed at the copy's new id and placed in a new RealmList. The copy's
     * soft-delete date is cleared. Because Purchase implements Cloneable, Object.clone does not
     * throw here; if the catch were reached, the blank Purchase created first would be returned.
     */
    @Override
    public Dealing.Dealings cloneWithNewId() {
        Purchase purchase = new Purchase();
        try {
            purchase = this.clone();
            purchase.setId(UUID.randomUUID().toString());
            purchase.setSoftDeletedAt(null);
            RealmList<PurchaseDetail> newPurchaseDetail = new RealmList<>();
            for (PurchaseDetail pd : purchase.getPurchaseDetails()) {
                PurchaseDetail d = (PurchaseDetail) pd.cloneWithNewDetailId();
                d.setPurchaseId(purchase.getId());
                newPurchaseDetail.add(d);
            }
            purchase.setPurchaseDetails(newPurchaseDetail);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return purchase;
    }

    /**
     * The field name is passed as a plain string, so renaming the originalPurchaseId field would
     * leave this call naming the old field.
     */
    @Override
    public boolean isOverWritten(LocalDataManager dataManager) {
        return dataManager.hasValue(this.getClass(), "originalPurchaseId", this.getId());
    }
}
