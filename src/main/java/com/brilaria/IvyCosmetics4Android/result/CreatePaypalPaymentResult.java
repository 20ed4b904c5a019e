/*
 * Holds a PayPal payment-creation response: an id, one link object, and a public message field
 * that is separate from the message kept by Result.
 */
package com.brilaria.IvyCosmetics4Android.result;

public class CreatePaypalPaymentResult extends Result {
    public class Link {
        public String method;
        public String rel;
        public String href;
    }

    public Link links;
    public String id;
    public String message;

    public CreatePaypalPaymentResult(String message) {
        super(message);
    }
}
