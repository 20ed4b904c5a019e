/*
 * Persisted Realm model for a product category that Gson also fills from JSON, with
 * @SerializedName mapping snake_case keys onto the fields. A category carries its owner member id,
 * the id of its product kind, timestamps, a sorting code, a bundle flag and a RealmList of its
 * products. The products list can be set from an existing RealmList or built by copying a
 * RealmResults query result.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;

@RealmClass
public class ProductCategory implements RealmModel, Serializable {
    @Required
    private String id;

    @SerializedName("member_id")
    private String memberId;
    private String name;

    /**
     * The parent kind is referenced by its id string, not by a Realm link to a ProductKind object.
     */
    @SerializedName("product_kind_id")
    private String productKindId;

    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;

    @SerializedName("sorting_code")
    private String sortingCode;
    /**
     * Public int that Gson fills from as_bundle; when the key is absent it stays 0, the Java
     * default for int fields.
     */
    @SerializedName("as_bundle")
    public int asBundle;

    private RealmList<Product> products;


    public ProductCategory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductKindId() {
        return productKindId;
    }

    public void setProductKindId(String productKindId) {
        this.productKindId = productKindId;
    }

    public Date getSoftDeletedAt() {
        return softDeletedAt;
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
        this.softDeletedAt = softDeletedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getSortingCode() {
        return sortingCode;
    }

    public void setSortingCode(String sortingCode) {
        this.sortingCode = sortingCode;
    }

    public int getAsBundle() {
        return asBundle;
    }

    public void setAsBundle(int asBundle) {
        this.asBundle = asBundle;
    }

    public RealmList<Product> getProducts() {
        return products;
    }

    public void setProducts(RealmList<Product> products) {
        this.products = products;
    }

    /**
     * Copies every row of the query result into a new unmanaged RealmList and replaces any
     * previous list; an empty result gives an empty list, not null.
     */
    public void setProducts(RealmResults<Product> products) {
        RealmList<Product> p = new RealmList<>();
        for (Product product : products) {
            p.add(product);
        }
        this.products = p;
    }
}
