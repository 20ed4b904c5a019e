/*
 * Holds one node of a tree list for the adapter toolbox's ITreeItem, where getChildren provides
 * the nesting. The constructors fill different subsets of fields. One sets a dealing row with
 * total, ids, overwrite flag, payment and deleted-customer flag. One sets a date-only grouping
 * node. Two set item rows with price and quantity value, the last one also with a category. Fields
 * a constructor does not take stay null, or 0 for the ints.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import com.brilaria.IvyCosmetics4Android.model.Dealing;

import java.util.Date;
import java.util.List;

import net.cattaka.android.adaptertoolbox.data.ITreeItem;

public class TreeItem implements ITreeItem<TreeItem> {
    private Date date;
    private String categoryName;
    private String name;
    private String totalPrice;
    private String price;
    private int value;
    private Dealing.Kind dealingKind;
    /**
     * Stored exactly as passed and returned by getChildren, so the tree reflects any later changes
     * the caller makes to the same list.
     */
    private List<TreeItem> children;
    private String dataId;
    private String originalId;
    /**
     * Boxed Boolean that stays null unless the ten-argument constructor sets it; unboxing
     * getOverWritten() into a boolean would then throw NullPointerException.
     */
    private Boolean isOverWritten;
    private int mPayment;
    private Boolean isDeleteCustomer;

    /**
     * Every field starts at its default; dataId, originalId, isOverWritten, mPayment and
     * isDeleteCustomer have no setters, so this instance can never get them.
     */
    public TreeItem (){

    }

    /**
     * Used for dealing-level rows that carry totalPrice; price, value and categoryName stay unset.
     */
    public TreeItem(Date date, String name, String totalPrice, Dealing.Kind dealingKind, List<TreeItem> children, String dataId, String originalId, Boolean isOverWritten, int payment, Boolean isDeleteCustomer) {
        this.date = date;
        this.name = name;
        this.totalPrice = totalPrice;
        this.dealingKind = dealingKind;
        this.children = children;
        this.dataId = dataId;
        this.originalId = originalId;
        this.isOverWritten = isOverWritten;
        mPayment = payment;
        this.isDeleteCustomer = isDeleteCustomer;
    }

    /**
     * Sets only a date and its children, so getName, getPrice and getDealingKind return null for
     * such a node.
     */
    public TreeItem(Date date,List<TreeItem> children) {
        this.date=date;
        this.children=children;
    }

    /**
     * An item row with a unit price string and an int value but no category or total.
     */
    public TreeItem(Date date, String name, String price, int value, Dealing.Kind dealingKind, List<TreeItem> children) {
        this.date = date;
        this.name = name;
        this.price=price;
        this.value=value;
        this.dealingKind = dealingKind;
        this.children = children;
    }

    /**
     * 说明：包含商品分类属性
     */
    public TreeItem(Date date, String categoryName, String name, String price, int value, Dealing.Kind dealingKind, List<TreeItem> children) {
        this.date = date;
        this.categoryName = categoryName;
        this.name = name;
        this.price=price;
        this.value=value;
        this.dealingKind = dealingKind;
        this.children = children;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Dealing.Kind getDealingKind() {
        return dealingKind;
    }

    public void setDealingKind(Dealing.Kind dealingKind) {
        this.dealingKind = dealingKind;
    }
    public String getDataId() {
        return dataId;
    }

    public String getOriginalId() {
        return originalId;
    }

    public Boolean getOverWritten() {
        return isOverWritten;
    }

    /**
     * Returns 0 for any node not built with the ten-argument constructor.
     */
    public int getPayment() {
        return mPayment;
    }

    @Override
    public List<TreeItem> getChildren() {
        return children;
    }

    public void setChildren(List<TreeItem> children) {
        this.children = children;
    }

    /**
     * Like getOverWritten, this returns null unless the ten-argument constructor was used.
     */
    public Boolean getDeleteCustomer() {
        return isDeleteCustomer;
    }
}
