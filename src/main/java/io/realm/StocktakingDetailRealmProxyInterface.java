/*
 * Declares realmGet$ and realmSet$ accessor pairs for one stocktaking line. The line has an id and
 * date, a product snapshot (id, name, code, category, price, tax rate, taxation type), a counted
 * quantity, cost, amount and tax, and five timestamps.
 */
package io.realm;

import java.util.Date;

public interface StocktakingDetailRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$productName();
    public void realmSet$productName(String value);
    public String realmGet$productCode();
    public void realmSet$productCode(String value);
    public String realmGet$productCategoryName();
    public void realmSet$productCategoryName(String value);
    public String realmGet$_productPrice();
    public void realmSet$_productPrice(String value);
    public String realmGet$_productTaxRate();
    public void realmSet$_productTaxRate(String value);
    /**
     * productTaxationType is the only primitive field and cannot be null; price, tax rate and
     * quantity are Strings.
     */
    public int realmGet$productTaxationType();
    public void realmSet$productTaxationType(int value);
    public String realmGet$_quantity();
    public void realmSet$_quantity(String value);
    /**
     * originalStocktakingDetailId is a plain String id, not a RealmList or object link.
     */
    public String realmGet$originalStocktakingDetailId();
    public void realmSet$originalStocktakingDetailId(String value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    /**
     * _unitCost, _amount and _tax are Strings like _quantity, so any arithmetic on them needs
     * parsing first.
     */
    public String realmGet$_unitCost();
    public void realmSet$_unitCost(String value);
    public String realmGet$_amount();
    public void realmSet$_amount(String value);
    public String realmGet$_tax();
    public void realmSet$_tax(String value);
}
