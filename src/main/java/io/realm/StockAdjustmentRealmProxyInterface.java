/*
 * Declares realmGet$ and realmSet$ accessor pairs for a stock adjustment: an id, a date, another
 * adjustment's id, total amount and tax held as Strings, its detail rows, and four timestamps.
 */
package io.realm;

import com.brilaria.IvyCosmetics4Android.model.StockAdjustmentDetail;

import java.util.Date;

public interface StockAdjustmentRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$originalStockAdjustmentId();
    public void realmSet$originalStockAdjustmentId(String value);
    public String realmGet$_totalAmount();
    public void realmSet$_totalAmount(String value);
    public String realmGet$_totalTax();
    public void realmSet$_totalTax(String value);
    /**
     * A RealmList of StockAdjustmentDetail; each detail also carries its own stockAdjustmentId
     * String.
     */
    public RealmList<StockAdjustmentDetail> realmGet$stockAdjustmentDetail();
    public void realmSet$stockAdjustmentDetail(RealmList<StockAdjustmentDetail> value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
