package com.brilaria.IvyCosmetics4Android.paypal;

import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Body is {"sale_id":...,"amount":{"total":int}}. The refund reply is also read back into this
 * class, so a reply's amount.total must be an integer.
 */
public class RefundPaypalPaymentRequest extends Condition {

    public static class Amount {
        public int total;
    }

    @SerializedName("sale_id")
    public String saleId;
    public Amount amount = new Amount();

    public RefundPaypalPaymentRequest() {
        super(null);
    }

    @Override
    public String toJSONString() {
        return new Gson().toJson(this, RefundPaypalPaymentRequest.class);
    }
}
