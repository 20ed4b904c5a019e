/*
 * Holds a sales target, an amount and quantity for a product id over a start and end date, stored
 * through Realm and mapped to JSON by Gson. Amount and quantity use string backing: setters write
 * the BigDecimal field and its underscore string, and getters parse the string each call.
 * newSalesTarget builds a fresh target running from the start of today to the start of the same
 * day one month later, with zero figures and an empty product id. clone gives a shallow copy.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.SalesTargetRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Object.clone copies fields shallowly, so a clone shares its Date and BigDecimal objects with the
 * original.
 */
public class SalesTarget implements RealmModel, Serializable, Cloneable, SalesTargetRealmProxyInterface {

    @PrimaryKey
    @SerializedName("id")
    public String id;
    @SerializedName("start_date")
    public Date startDate;
    @SerializedName("end_date")
    public Date endDate;
    @SerializedName("product_id")
    public String productId;

    /**
     * Gson fills this BigDecimal from "amount", but getAmount returns the value parsed from
     * _amount. Only setAmount keeps the two in step; quantity follows the same rule.
     */
    @SerializedName("amount")
    public BigDecimal amount;
    private String _amount;
    @SerializedName("quantity")
    public BigDecimal quantity;
    private String _quantity;

    private boolean isDelete;

    private Date localUpdateTime;

    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;

    @SerializedName("created_at")
    private Date createdAt;

    /**
     * No numeric defaults are seeded here, so _amount and _quantity stay null until set.
     * newSalesTarget sets both to zero.
     */
    public SalesTarget() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    /**
     * Dates come from the device clock and the default time zone through Calendar.
     */
    public static SalesTarget newSalesTarget() {

        String id = UUID.randomUUID().toString();

        SalesTarget salesTarget = new SalesTarget();
        salesTarget.setId(id);

        Calendar calendar = Calendar.getInstance();
        {
            calendar.setTime(new Date(System.currentTimeMillis()));
            salesTarget.setStartDate(DateUtils.startOfDay(calendar.getTime()));

            // Calendar.add clamps to the last day of a shorter month, e.g. January 31 plus one
            // month gives the last day of February.
            calendar.add(Calendar.MONTH, +1);

        }

        // Both ends pass through DateUtils.startOfDay, so they are day boundaries one calendar
        // month apart.
        salesTarget.setEndDate(DateUtils.startOfDay(calendar.getTime()));
        // Product id starts as an empty string rather than null.
        salesTarget.setProductId("");
        salesTarget.setAmount(BigDecimal.ZERO);
        salesTarget.setQuantity(BigDecimal.ZERO);
        salesTarget.setDelete(false);

        return salesTarget;
    }

    @Override
    public Object clone() {
        // Object.clone never throws CloneNotSupportedException here, because the class implements
        // Cloneable. The catch only turns the checked exception into an InternalError.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public void setStartDate(Date startDate) {
        realmSet$startDate(startDate);
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public void setEndDate(Date endDate) {
        realmSet$endDate(endDate);
    }

    public String getProductId() {
        return realmGet$productId();
    }

    public void setProductId(String productId) {
        realmSet$productId(productId);
    }

    public Date getLocalUpdateTime() {
        return realmGet$localUpdateTime();
    }

    public void setLocalUpdateTime(Date localUpdateTime) {
        realmSet$localUpdateTime(localUpdateTime);
    }

    /**
     * Parses _amount on each call and refreshes the cached field; getQuantity does the same with
     * _quantity.
     */
    public BigDecimal getAmount() {
        this.amount = NumberUtils.bigDecimal(realmGet$_amount());
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
        realmSet$_amount(amount.toString());
    }

    public BigDecimal getQuantity() {
        this.quantity = NumberUtils.bigDecimal(realmGet$_quantity());
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
        realmSet$_quantity(quantity.toString());
    }

    /**
     * Goes through realmSet$isDelete so a Realm-managed proxy records the flag.
     */
    public void setDelete(boolean delete) {
        realmSet$isDelete(delete);
    }

    public boolean isDelete() {
        return realmGet$isDelete();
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

    /**
     * Plain field accessors for SalesTargetRealmProxyInterface, which a Realm-managed proxy
     * overrides to reach the database.
     */
    @Override
    public String realmGet$_amount() {
        return _amount;
    }

    @Override
    public String realmGet$_quantity() {
        return _quantity;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isDelete() {
        return isDelete;
    }

    @Override
    public Date realmGet$localUpdateTime() {
        return localUpdateTime;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public Date realmGet$softDeletedAt() {
        return softDeletedAt;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    /**
     * These setters store values as given; only getAmount and getQuantity parse the strings.
     */
    @Override
    public void realmSet$_amount(String value) {
        _amount = value;
    }

    @Override
    public void realmSet$_quantity(String value) {
        _quantity = value;
    }

    @Override
    public void realmSet$createdAt(Date value) {
        createdAt = value;
    }

    @Override
    public void realmSet$endDate(Date value) {
        endDate = value;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$isDelete(boolean value) {
        isDelete = value;
    }

    @Override
    public void realmSet$localUpdateTime(Date value) {
        localUpdateTime = value;
    }

    @Override
    public void realmSet$productId(String value) {
        productId = value;
    }

    @Override
    public void realmSet$softDeletedAt(Date value) {
        softDeletedAt = value;
    }

    @Override
    public void realmSet$startDate(Date value) {
        startDate = value;
    }

}
