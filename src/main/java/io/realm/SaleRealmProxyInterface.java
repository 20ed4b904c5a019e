/*
 * Declares realmGet$ and realmSet$ accessor pairs, the naming Realm uses for model field access,
 * for a sale. A sale has ids, a date, total amount and tax held as Strings, links to its details,
 * receipts and customer, and four timestamps.
 */
package io.realm;

import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.brilaria.IvyCosmetics4Android.model.Receipt;
import com.brilaria.IvyCosmetics4Android.model.SaleDetail;

import java.util.Date;

public interface SaleRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$customerId();
    public void realmSet$customerId(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$originalSaleId();
    public void realmSet$originalSaleId(String value);
    public String realmGet$_totalAmount();
    public void realmSet$_totalAmount(String value);
    public String realmGet$_totalTax();
    public void realmSet$_totalTax(String value);
    /**
     * Detail lines and receipts are RealmList links to other model objects. customer is a single
     * link, kept alongside the plain customerId String.
     */
    public RealmList<SaleDetail> realmGet$saleDetails();
    public void realmSet$saleDetails(RealmList<SaleDetail> value);
    public RealmList<Receipt> realmGet$receipts();
    public void realmSet$receipts(RealmList<Receipt> value);
    public Customer realmGet$customer();
    public void realmSet$customer(Customer value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
