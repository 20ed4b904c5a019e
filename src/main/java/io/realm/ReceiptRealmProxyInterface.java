/*
 * Declares the Realm accessor pairs for a receipt: a number, customer and sale ids, a quantity
 * total, a subtotal with per-rate amounts and taxes, a payment amount per method, a payment type,
 * and timestamps. Money values are underscore-prefixed Strings, while number, totalQuantity and
 * paymentType are ints.
 */
package io.realm;

import java.util.Date;

public interface ReceiptRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$number();
    public void realmSet$number(int value);
    public String realmGet$customerId();
    public void realmSet$customerId(String value);
    public String realmGet$_currentPayable();
    public void realmSet$_currentPayable(String value);
    public int realmGet$totalQuantity();
    public void realmSet$totalQuantity(int value);
    public String realmGet$_subtotalAmount();
    public void realmSet$_subtotalAmount(String value);
    /**
     * _amount8percent, _tax8percent, _amount10percent and _tax10percent form two amount-and-tax
     * pairs, all Strings.
     */
    public String realmGet$_amount8percent();
    public void realmSet$_amount8percent(String value);
    public String realmGet$_tax8percent();
    public void realmSet$_tax8percent(String value);
    public String realmGet$_amount10percent();
    public void realmSet$_amount10percent(String value);
    public String realmGet$_tax10percent();
    public void realmSet$_tax10percent(String value);
    /**
     * saleId and paypalSaleId are separate Strings, so a receipt can hold both ids.
     */
    public String realmGet$saleId();
    public void realmSet$saleId(String value);
    public String realmGet$paypalSaleId();
    public void realmSet$paypalSaleId(String value);
    /**
     * There are four payment fields, one per method, each a String; paymentType is a separate int.
     */
    public String realmGet$_cashPayments();
    public void realmSet$_cashPayments(String value);
    public String realmGet$_oricoPayments();
    public void realmSet$_oricoPayments(String value);
    public String realmGet$_bankTransferPayments();
    public void realmSet$_bankTransferPayments(String value);
    public String realmGet$_paypalPayments();
    public void realmSet$_paypalPayments(String value);
    public int realmGet$paymentType();
    public void realmSet$paymentType(int value);
    public Date realmGet$publishedAt();
    public void realmSet$publishedAt(Date value);
    public Date realmGet$softDeletedAt();
    public void realmSet$softDeletedAt(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    public Date realmGet$localUpdateTime();
    public void realmSet$localUpdateTime(Date value);
}
