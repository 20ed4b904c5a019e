/*
 * Serializes a payment id and a payer id through Gson for executing a PayPal payment.
 * @SerializedName maps the camel-case fields to snake_case keys.
 */
package com.brilaria.IvyCosmetics4Android.paypal;

import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Body is {"payment_id":...,"payer_id":...}.
 */
public class ExecutePaypalPaymentRequest extends Condition {

    @SerializedName("payment_id")
    public String paymentId;
    @SerializedName("payer_id")
    public String payerId;

    public ExecutePaypalPaymentRequest() {
        super(null);
    }

    @Override
    public String toJSONString() {
        return new Gson().toJson(this, ExecutePaypalPaymentRequest.class);
    }
}
