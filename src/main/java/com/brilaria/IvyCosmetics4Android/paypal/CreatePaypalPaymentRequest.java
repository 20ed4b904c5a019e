/*
 * Builds the JSON body for creating a PayPal payment as a tree of public fields that Gson writes
 * under their own names. The nested payer, transactions, amount, details and item_list objects
 * exist as soon as the request is made, so callers fill their fields in place. Only
 * shipping_address starts null.
 */
package com.brilaria.IvyCosmetics4Android.paypal;

import com.brilaria.IvyCosmetics4Android.condition.Condition;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of /create-paypal-payment. The field names are the JSON keys; unset (null) fields are left
 * out, so shipping_address and the top-level email appear only when PaymentManager sets them.
 */
public class CreatePaypalPaymentRequest extends Condition {

    /**
     * validateSelf is true only when all six fields are non-null and non-empty. A blank string
     * such as a single space still counts as present.
     */
    public static class Address {
        public String country_code;
        public String recipient_name;
        public String postal_code;
        public String state;
        public String city;
        public String line1;

        // PayPalの配送先として必要な項目がすべて揃っているか
        public boolean validateSelf() {
            return !isEmpty(country_code) && !isEmpty(recipient_name) && !isEmpty(postal_code)
                    && !isEmpty(state) && !isEmpty(city) && !isEmpty(line1);
        }

        private static boolean isEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }

    /**
     * Quantity and price are Strings, so Gson writes them as JSON strings, e.g. "2" and "1500",
     * not as numbers.
     */
    public static class PaymentItem {
        public String quantity;
        public String name;
        public String price;
    }

    public static class Payer {
        public PayerInfo payer_info = new PayerInfo();

        public static class PayerInfo {
            public String email;
        }
    }

    public static class Transaction {
        public Amount amount = new Amount();
        public String description;
        public ItemList item_list = new ItemList();

        public static class Amount {
            public String total;
            public Details details = new Details();

            public static class Details {
                public String shipping;
                public String subtotal;
                public String tax;
            }
        }

        public static class ItemList {
            /**
             * Starts as an empty list, so the body carries "items":[] rather than leaving the key
             * out when nothing is added.
             */
            public List<PaymentItem> items = new ArrayList<PaymentItem>();
            public Address shipping_address;
            public String shipping_phone_number;
        }
    }

    public String email;
    public Payer payer = new Payer();
    public Transaction transactions = new Transaction();

    public CreatePaypalPaymentRequest() {
        super(null);
    }

    @Override
    public String toJSONString() {
        return new Gson().toJson(this, CreatePaypalPaymentRequest.class);
    }
}
