/*
 * Declares the Realm accessor pairs for a product's stored fields. The product points to its
 * category through productCategoryId and also stores productCategoryName as a separate String.
 */
package io.realm;

import java.util.Date;

public interface ProductRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$sortingCode();
    public void realmSet$sortingCode(String value);
    public String realmGet$code();
    public void realmSet$code(String value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    public String realmGet$productCategoryId();
    public void realmSet$productCategoryId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * isBundle and isNew are ints rather than booleans.
     */
    public int realmGet$isBundle();
    public void realmSet$isBundle(int value);
    public int realmGet$isNew();
    public void realmSet$isNew(int value);
    public String realmGet$valuationType();
    public void realmSet$valuationType(String value);
    /**
     * _price and _tax_rate are Strings, while taxationType is an int; the snake_case _tax_rate
     * differs from the camelCase names nearby.
     */
    public String realmGet$_price();
    public void realmSet$_price(String value);
    public String realmGet$_tax_rate();
    public void realmSet$_tax_rate(String value);
    public int realmGet$taxationType();
    public void realmSet$taxationType(int value);
    public Date realmGet$registeredAt();
    public void realmSet$registeredAt(Date value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public String realmGet$productCategoryName();
    public void realmSet$productCategoryName(String value);
}
