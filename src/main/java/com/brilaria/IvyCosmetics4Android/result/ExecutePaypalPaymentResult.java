/*
 * Holds the ids returned after a PayPal payment runs, mapped from the snake_case keys payment_id
 * and paypal_sale_id.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.google.gson.annotations.SerializedName;

public class ExecutePaypalPaymentResult extends Result {
    @SerializedName("payment_id")
    public String paymentId;
    @SerializedName("paypal_sale_id")
    public String paypalSaleId;

    public ExecutePaypalPaymentResult(String message) {
        super(message);
    }
}
