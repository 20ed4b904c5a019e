/*
 * Declares realmGet$ and realmSet$ accessor pairs for a sales target: a product id, start and end
 * dates, amount and quantity held as Strings, a delete flag and three timestamps.
 */
package io.realm;

import java.util.Date;

public interface SalesTargetRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public Date realmGet$startDate();
    public void realmSet$startDate(Date value);
    public Date realmGet$endDate();
    public void realmSet$endDate(Date value);
    public String realmGet$_amount();
    public void realmSet$_amount(String value);
    public String realmGet$_quantity();
    public void realmSet$_quantity(String value);
    /**
     * isDelete is a primitive boolean, so unlike the Date and String fields it can never be null.
     */
    public boolean realmGet$isDelete();
    public void realmSet$isDelete(boolean value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
