/*
 * Holds a retrieved PayPal payment as nested inner classes that follow the JSON: payment, then
 * payer, then payer_info, then shipping_address.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.google.gson.annotations.SerializedName;

public class RetrievePaypalPaymentResult extends Result {
    /**
     * This state is the payment's own field, separate from ShippingAddress.state further down.
     */
    public class PaymentInfo {
        public String state;
        public Payer payer;

        public class Payer {
            @SerializedName("payer_info")
            public PayerInfo payerInfo;

            public class PayerInfo {
                public String email;
                @SerializedName("first_name")
                public String firstName;
                @SerializedName("last_name")
                public String lastName;
                @SerializedName("payer_id")
                public String payerId;

                @SerializedName("shipping_address")
                public ShippingAddress shippingAddress;

                public class ShippingAddress {
                    public String state;
                    public String city;
                    @SerializedName("postal_code")
                    public String postalCode;
                    public String line1;
                    @SerializedName("recipient_name")
                    public String recipientName;
                }
            }
        }
    }

    /**
     * The whole payer chain hangs off this one field, so payment.payer.payerInfo.shippingAddress
     * reaches the address.
     */
    public PaymentInfo payment;

    public RetrievePaypalPaymentResult(String message) {
        super(message);
    }
}
