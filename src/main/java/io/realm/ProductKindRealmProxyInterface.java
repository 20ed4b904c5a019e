/*
 * Declares the Realm accessor pairs for a product kind, whose categories RealmList links it to
 * ProductCategory objects, which in turn hold Products.
 */
package io.realm;

import com.brilaria.IvyCosmetics4Android.model.ProductCategory;

import java.util.Date;

public interface ProductKindRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * sortingCode is a String, so any ordering by it is by text, where "10" comes before "9".
     */
    public String realmGet$sortingCode();
    public void realmSet$sortingCode(String value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public RealmList<ProductCategory> realmGet$categories();
    public void realmSet$categories(RealmList<ProductCategory> value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
}
