/*
 * Declares the Realm accessor pairs for a purchase header: supplier, date, totals, and a RealmList
 * of PurchaseDetail lines. Both totals are underscore-prefixed Strings.
 */
package io.realm;

import com.brilaria.IvyCosmetics4Android.model.PurchaseDetail;

import java.util.Date;

public interface PurchaseRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$supplierId();
    public void realmSet$supplierId(String value);
    public String realmGet$supplierName();
    public void realmSet$supplierName(String value);
    /**
     * originalPurchaseId is a plain String rather than a Purchase link.
     */
    public String realmGet$originalPurchaseId();
    public void realmSet$originalPurchaseId(String value);
    public String realmGet$_totalAmount();
    public void realmSet$_totalAmount(String value);
    public String realmGet$_totalTax();
    public void realmSet$_totalTax(String value);
    /**
     * Lines are held as a RealmList here, while each PurchaseDetail also carries a purchaseId back
     * to its header.
     */
    public RealmList<PurchaseDetail> realmGet$purchaseDetails();
    public void realmSet$purchaseDetails(RealmList<PurchaseDetail> value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
