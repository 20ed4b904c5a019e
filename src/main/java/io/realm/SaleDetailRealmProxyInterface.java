/*
 * Declares the Realm accessor pairs for one line of a sale, linked to it by saleId and carrying a
 * rowIndex, with product data and money values stored on the line. Unlike PurchaseDetail, the
 * money accessors use snake_case after the underscore, such as _product_price and _unit_cost.
 */
package io.realm;

import java.util.Date;

public interface SaleDetailRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$saleId();
    public void realmSet$saleId(String value);
    public int realmGet$rowIndex();
    public void realmSet$rowIndex(int value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$productCode();
    public void realmSet$productCode(String value);
    public String realmGet$productCategoryName();
    public void realmSet$productCategoryName(String value);
    public String realmGet$productName();
    public void realmSet$productName(String value);
    /**
     * Price, tax rate, quantity, rate, unit cost, amount and tax are all Strings; only rowIndex
     * and productTaxationType are ints.
     */
    public String realmGet$_product_price();
    public void realmSet$_product_price(String value);
    public int realmGet$productTaxationType();
    public void realmSet$productTaxationType(int value);
    public String realmGet$_product_tax_rate();
    public void realmSet$_product_tax_rate(String value);
    public String realmGet$_quantity();
    public void realmSet$_quantity(String value);
    public String realmGet$_sale_rate();
    public void realmSet$_sale_rate(String value);
    public String realmGet$_unit_cost();
    public void realmSet$_unit_cost(String value);
    public String realmGet$_amount();
    public void realmSet$_amount(String value);
    public String realmGet$_tax();
    public void realmSet$_tax(String value);
    /**
     * This interface has a localUpdateTime pair that PurchaseDetail lacks.
     */
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
