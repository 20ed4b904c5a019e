/*
 * Builds the customer registration body. Gson serializes this wrapper, which places the customer
 * under "customer". The parsed tree is then edited to drop initial_index and localUpdateTime and
 * to expose the payable amount under its plain name.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.model.Customer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CustomerRegisteringCondition extends Condition {

    public Customer customer;

    public CustomerRegisteringCondition(Customer _customer) {
        // A null map keeps the inherited field out of the output, because Gson skips null fields
        // by default.
        super(null);
        customer = _customer;
    }

    @Override
    public String toJSONString() {
        String json = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this, CustomerRegisteringCondition.class);

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject)parser.parse(json);
        if (jsonObject.has("customer")) {
            JsonObject customerJson = jsonObject.get("customer").getAsJsonObject();
            // The customer object must contain "_payable". The replacement below has no has()
            // check, unlike mapBigDecimalElement, so a missing key makes get return null and
            // getAsString throw.
            customerJson.remove("initial_index");

            // _payableをpayableに置き換える
            customerJson.addProperty("payable", NumberUtils.bigDecimal(customerJson.get("_payable").getAsString()));
            customerJson.remove("_payable");

            customerJson.remove("localUpdateTime");
        }
        return jsonObject.toString();
    }
}
