/*
 * Persisted Realm model for a product kind, the level above ProductCategory: it holds the owner
 * member id, name, timestamps, a sorting code and a RealmList of categories. Gson maps snake_case
 * JSON keys onto the fields through @SerializedName. Categories are set either from an existing
 * RealmList or by copying a RealmResults query result into a fresh list.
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
public class ProductKind implements RealmModel, Serializable {
    @Required
    private String id;

    @SerializedName("member_id")
    private String memberId;
    private String name;

    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;

    @SerializedName("sorting_code")
    private String sortingCode;

    private RealmList<ProductCategory> categories;


    public ProductKind() {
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


    public RealmList<ProductCategory> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<ProductCategory> categories) {
        this.categories = categories;
    }

    /**
     * Adds each category from the results to a new unmanaged RealmList, so the stored list keeps
     * the rows present at this call and does not follow later changes to the query.
     */
    public void setCategories(RealmResults<ProductCategory> categories) {
        RealmList<ProductCategory> p = new RealmList<>();
        for (ProductCategory category : categories) {
            p.add(category);
        }
        this.categories = p;
    }

}
