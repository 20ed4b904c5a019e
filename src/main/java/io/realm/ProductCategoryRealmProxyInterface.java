/*
 * Declares the Realm accessor pairs for a product category, including the RealmList of Product
 * objects it holds, so a category links straight to its products.
 */
package io.realm;

import com.brilaria.IvyCosmetics4Android.model.Product;

import java.util.Date;

public interface ProductCategoryRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$sortingCode();
    public void realmSet$sortingCode(String value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    public String realmGet$productKindId();
    public void realmSet$productKindId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * asBundle is an int, as is isBundle on Product.
     */
    public int realmGet$asBundle();
    public void realmSet$asBundle(int value);
    public RealmList<Product> realmGet$products();
    public void realmSet$products(RealmList<Product> value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
}
