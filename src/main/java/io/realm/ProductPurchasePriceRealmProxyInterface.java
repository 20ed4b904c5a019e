/*
 * Declares the Realm accessor pairs for a purchase price row keyed by product id and member
 * position code, with the price itself held as the String _productPrice.
 */
package io.realm;

public interface ProductPurchasePriceRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$memberPositionCode();
    public void realmSet$memberPositionCode(String value);
    public String realmGet$_productPrice();
    public void realmSet$_productPrice(String value);
}
