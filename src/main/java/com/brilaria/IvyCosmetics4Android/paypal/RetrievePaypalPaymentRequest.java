/*
 * Serializes a single payment id through Gson for retrieving a PayPal payment. A null paymentId is
 * dropped, giving {}.
 */
package com.brilaria.IvyCosmetics4Android.paypal;

import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Body is {"payment_id":...}.
 */
public class RetrievePaypalPaymentRequest extends Condition {

    @SerializedName("payment_id")
    public String paymentId;

    public RetrievePaypalPaymentRequest() {
        super(null);
    }

    @Override
    public String toJSONString() {
        return new Gson().toJson(this, RetrievePaypalPaymentRequest.class);
    }
}
