/*
 * Holds one sales receipt as a Realm-stored object that Gson can also fill from snake_case JSON
 * keys and that Java can serialize. Each money value lives twice: as a BigDecimal field that Realm
 * ignores and as a String field that Realm persists. Setters write both forms, and getters rebuild
 * the BigDecimal from the String through NumberUtils.bigDecimal. The derived totals are built on
 * those getters: getTotalAmount combines the 8% and 10% amounts and taxes with currentPayable, and
 * getBalance subtracts the four payment kinds from that total. roundDownTax rewrites both tax
 * values in place, so it changes every total read after it.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@RealmClass
public class Receipt implements RealmModel, Serializable{

    /**
     * Realm primary key, so no two stored receipts can share the same id.
     */
    @PrimaryKey
    private String id;

    @SerializedName("customer_id")
    private String customerId;

    @SerializedName("sale_id")
    private String saleId;

    @SerializedName("paypal_sale_id")
    private String paypalSaleId;

    private int number;

    @SerializedName("total_quantity")
    private int totalQuantity;

    @Ignore
    @SerializedName("amount_8percent")
    private BigDecimal amount8percent;

    @Ignore
    @SerializedName("tax_8percent")
    private BigDecimal tax8percent;

    @Ignore
    @SerializedName("amount_10percent")
    private BigDecimal amount10percent;

    @Ignore
    @SerializedName("tax_10percent")
    private BigDecimal tax10percent;

    @Ignore
    @SerializedName("subtotal_amount")
    private BigDecimal subtotalAmount;

    @Ignore
    @SerializedName("cash_payments")
    private BigDecimal cashPayments;

    @Ignore
    @SerializedName("paypal_payments")
    private BigDecimal paypalPayments;

    @Ignore
    @SerializedName("orico_payments")
    private BigDecimal oricoPayments;

    @Ignore
    @SerializedName("bank_transfer_payments")
    private BigDecimal bankTransferPayments;

    @Ignore
    @SerializedName("current_payable")
    private BigDecimal currentPayable;

    /**
     * getPayment compares this against PaymentType values.
     */
    @SerializedName("payment_type")
    private int paymentType;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;

    @SerializedName("published_at")
    private Date publishedAt;

    private Date localUpdateTime;

    // Persisted string forms of the BigDecimal values
    private String _subtotalAmount;

    private String _cashPayments;

    private String _paypalPayments;

    private String _oricoPayments;

    private String _bankTransferPayments;

    private String _currentPayable;

    private String _tax8percent;

    private String _tax10percent;

    private String _amount8percent;

    private String _amount10percent;



    /**
     * Realm needs a public no-argument constructor to create instances, so every field starts as
     * null or zero.
     */
    public Receipt(){

    }

    /**
     * Sums the two tax rates from their stored strings; for example, taxes of 80 and 200 give 280.
     */
    public BigDecimal getTotalTax(){
        return getTax8percent().add(getTax10percent());
    }

    /**
     * Adds the two per-rate amounts and ignores the subtotal field; amounts of 1000 and 2000 give
     * 3000.
     */
    public BigDecimal getTotalDiscountAmount(){
        return getAmount8percent().add(getAmount10percent());
    }

    public BigDecimal getTotalAmount(){

        BigDecimal totalDiscountAmount = getTotalDiscountAmount();
        BigDecimal totalTax = getTotalTax();
        BigDecimal currentPayable = getCurrentPayable();

        // With amounts of 1000 and 2000, taxes of 80 and 200 and a currentPayable of 100, the
        // result is 3000 + 280 - 100 = 3180.
        return totalDiscountAmount
                .add(totalTax)
                .subtract(currentPayable);
    }

    /**
     * Writes both taxes back through the setters, so the stored strings change as well and
     * getTotalTax, getTotalAmount and getBalance see the rounded values afterwards.
     */
    public void roundDownTax(){

        BigDecimal tax8Percent = getTax8percent();
        BigDecimal tax10Percent = getTax10percent();

        tax8Percent = getRoundDownTax(tax8Percent);
        tax10Percent = getRoundDownTax(tax10Percent);

        setTax8percent(tax8Percent);
        setTax10percent(tax10Percent);
    }

    /**
     * Chooses the helper by sign: zero and positive tax go to NumberUtils.roundFloor, and negative
     * tax goes to NumberUtils.roundCeiling.
     */
    private BigDecimal getRoundDownTax(BigDecimal tax){

        BigDecimal result;

        if (tax.compareTo(BigDecimal.ZERO) >= 0) {
            result = NumberUtils.roundFloor(tax);
        }else{
            result = NumberUtils.roundCeiling(tax);
        }

        return result;
    }

    public BigDecimal getTotalPayments() {

        BigDecimal paypalPayments = getPaypalPayments();
        BigDecimal oricoPayments = getOricoPayments();
        BigDecimal bankTransferPayments = getBankTransferPayments();
        BigDecimal cashPayments = getCashPayments();

        // Starts from cash, then adds PayPal, Orico and bank transfer. Each getter parses its
        // stored string again.
        BigDecimal totalPayments = cashPayments;

        totalPayments = totalPayments.add(paypalPayments);
        totalPayments = totalPayments.add(oricoPayments);
        totalPayments = totalPayments.add(bankTransferPayments);

        return totalPayments;
    }

    public BigDecimal getBalance(){
        BigDecimal total = getTotalAmount();
        BigDecimal totalPayments = getTotalPayments();

        // Positive while payments fall short of the total; for example, a total of 3180 with 3000
        // in cash and 180 by PayPal leaves 0.
        return total.subtract(totalPayments);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomeId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSaleId() {
        return saleId;
    }

    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }

    public String getPaypalSaleId() {
        return paypalSaleId;
    }

    public void setPaypalSaleId(String paypalSaleId) {
        this.paypalSaleId = paypalSaleId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPaymentType(){
        return paymentType;
    }

    public void setPaymentType(int payment){
        this.paymentType = payment;
    }

    public BigDecimal getSubtotalAmount() {
        // This getter and every getter like it overwrite the BigDecimal cache with the parsed
        // string, so a value put into the cache without its setter is replaced on the next read.
        subtotalAmount = NumberUtils.bigDecimal(_subtotalAmount);
        return subtotalAmount;
    }

    public void setSubtotalAmount(BigDecimal subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
        // Passing null sets the cache to null and then throws NullPointerException at toString,
        // leaving the old string form stored.
        this._subtotalAmount = subtotalAmount.toString();
    }

    public BigDecimal getTax8percent() {
        tax8percent = NumberUtils.bigDecimal(_tax8percent);
        return tax8percent;
    }

    public void setTax8percent(BigDecimal tax8percent) {
        this.tax8percent = tax8percent;
        this._tax8percent = tax8percent.toString();
    }

    public BigDecimal getAmount8percent() {
        amount8percent = NumberUtils.bigDecimal(_amount8percent);
        return amount8percent;
    }

    public void setAmount8percent(BigDecimal amount8percent) {
        this.amount8percent = amount8percent;
        this._amount8percent = amount8percent.toString();
    }

    public BigDecimal getTax10percent() {
        tax10percent = NumberUtils.bigDecimal(_tax10percent);
        return tax10percent;
    }

    public void setTax10percent(BigDecimal tax10percent) {
        this.tax10percent = tax10percent;
        this._tax10percent = tax10percent.toString();
    }

    public BigDecimal getAmount10percent() {
        amount10percent = NumberUtils.bigDecimal(_amount10percent);
        return amount10percent;
    }

    public void setAmount10percent(BigDecimal amount10percent) {
        this.amount10percent = amount10percent;
        this._amount10percent = amount10percent.toString();
    }

    public BigDecimal getCashPayments() {
        cashPayments = NumberUtils.bigDecimal(_cashPayments);
        return cashPayments;
    }

    public void setCashPayments(BigDecimal cashPayments) {
        this.cashPayments = cashPayments;
        this._cashPayments = cashPayments.toString();
    }

    public BigDecimal getPaypalPayments() {
        paypalPayments = NumberUtils.bigDecimal(_paypalPayments);
        return paypalPayments;
    }

    public void setPaypalPayments(BigDecimal paypalPayments) {
        this.paypalPayments = paypalPayments;
        this._paypalPayments = paypalPayments.toString();
    }

    public BigDecimal getOricoPayments() {
        oricoPayments = NumberUtils.bigDecimal(_oricoPayments);
        return oricoPayments;
    }

    public void setOricoPayments(BigDecimal oricoPayments) {
        this.oricoPayments = oricoPayments;
        this._oricoPayments = oricoPayments.toString();
    }

    public BigDecimal getBankTransferPayments() {
        bankTransferPayments = NumberUtils.bigDecimal(_bankTransferPayments );
        return bankTransferPayments;
    }

    public void setBankTransferPayments(BigDecimal bankTransferPayments) {
        this.bankTransferPayments = bankTransferPayments;
        this._bankTransferPayments = bankTransferPayments.toString();
    }

    public BigDecimal getCurrentPayable() {

        currentPayable = NumberUtils.bigDecimal(_currentPayable);
        return currentPayable;
    }

    public void setCurrentPayable(BigDecimal currentPayable) {
        this.currentPayable = currentPayable;
        this._currentPayable = currentPayable.toString();
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getSoftDeletedAt() {
        return softDeletedAt;
    }

    public void setSoftDeletedAt(Date deletedAt) {
        this.softDeletedAt = deletedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getLocalUpdateTime() {
        return localUpdateTime;
    }

    public void setLocalUpdateTime(Date localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    /*8%消費税込金額*/
    public BigDecimal getAmoutFor8Percent(){
        // Both values are read again from their stored strings; an amount of 1000 with a tax of 80
        // gives 1080.
        BigDecimal amount = getAmount8percent().add(getTax8percent());
        return amount;
    }

    /*10%消費税込金額*/
    public BigDecimal getAmoutFor10Percent(){
        // Works like the 8% form; an amount of 2000 with a tax of 200 gives 2200.
        BigDecimal amount = getAmount10percent().add(getTax10percent());
        return amount;
    }

    /**
     * Checks in a fixed order and returns at the first match, so a nonzero PayPal payment gives 1
     * even when Orico or bank transfer also apply.
     */
    public int getPayment(){
        // intValue drops the fraction, so a PayPal payment of 0.5 counts as zero here and the
        // check moves on to Orico.
        if(getPaypalPayments().intValue() != 0){
            return 1;
        }
        if(getOricoPayments().intValue() != 0){
            return 2;
        }
        // paymentType is only consulted after both amounts are zero. It gives 3 for BANK_TRANSFER,
        // and any other type falls through to 0.
        if(getPaymentType() == PaymentType.BANK_TRANSFER.getValue()){
            return 3;
        }
        return 0;
    }

    /**
     * Maps each payment kind to the int kept in paymentType. Within this class, only BANK_TRANSFER
     * is looked up, by getPayment.
     */
    public enum PaymentType{

        CACH(0),
        ORICO(1),
        CARD(2),
        BANK_TRANSFER(3);

        int value;

        PaymentType(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

    }
}
