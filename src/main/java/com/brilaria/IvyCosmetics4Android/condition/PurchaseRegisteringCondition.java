/*
 * Builds the purchase registration body in two passes. In the first pass Gson serializes the whole
 * purchase under "purchase". The parsed tree is then edited to turn underscore-prefixed amounts
 * into numbers under plain names and to drop localUpdateTime. The details array from the first
 * pass is thrown away and rebuilt by serializing each model detail on its own and renaming its
 * seven underscore fields the same way.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.Purchase;
import com.brilaria.IvyCosmetics4Android.model.PurchaseDetail;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class PurchaseRegisteringCondition extends Condition {

    public Purchase purchase;

    public PurchaseRegisteringCondition(Purchase _purchase) {
        super(null);
        this.purchase = _purchase;
    }

    @Override
    public String toJSONString() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(this, PurchaseRegisteringCondition.class);

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject)parser.parse(json);
        // Absent when purchase is null, since Gson skips null fields; the result is then {}.
        if (jsonObject.has("purchase")) {
            JsonObject purchaseObject = jsonObject.get("purchase").getAsJsonObject();
            mapBigDecimalElement(purchaseObject, "_total_tax");
            mapBigDecimalElement(purchaseObject, "_total_amount");
            purchaseObject.remove("localUpdateTime");
            // 明細はモデルから作り直す
            purchaseObject.remove("purchase_details");

            JsonArray purchaseDetailArray = new JsonArray();
            // Rebuilt entries keep the order returned by getPurchaseDetails, and an empty list
            // yields "purchase_details": []. Example: a detail with "_quantity": "2" comes out as
            // "quantity": 2.
            for (PurchaseDetail purchaseDetail : purchase.getPurchaseDetails()) {
                // The same builder is reused so that details get the same date pattern as the
                // header.
                String jsonPurchaseDetail = gsonBuilder.create().toJson(purchaseDetail, PurchaseDetail.class);
                JsonObject purchaseDetailJsonObject = (JsonObject)parser.parse(jsonPurchaseDetail);
                mapBigDecimalElement(purchaseDetailJsonObject, "_product_price");
                mapBigDecimalElement(purchaseDetailJsonObject, "_purchase_rate");
                mapBigDecimalElement(purchaseDetailJsonObject, "_quantity");
                mapBigDecimalElement(purchaseDetailJsonObject, "_product_tax_rate");
                mapBigDecimalElement(purchaseDetailJsonObject, "_unit_cost");
                mapBigDecimalElement(purchaseDetailJsonObject, "_amount");
                mapBigDecimalElement(purchaseDetailJsonObject, "_tax");

                purchaseDetailArray.add(purchaseDetailJsonObject);
            }
            purchaseObject.add("purchase_details", purchaseDetailArray);
        }
        return jsonObject.toString();
    }
}
