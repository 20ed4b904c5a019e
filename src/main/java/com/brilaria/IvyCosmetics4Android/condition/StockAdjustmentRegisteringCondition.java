/*
 * Builds the stock adjustment body in the same way as the purchase one. Gson serializes the
 * adjustment under "stock_adjustment". The header amounts are renamed from their underscore keys
 * into numbers and localUpdateTime is dropped. The details array is then thrown away and rebuilt
 * from the model, with seven underscore fields renamed in each entry.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.StockAdjustment;
import com.brilaria.IvyCosmetics4Android.model.StockAdjustmentDetail;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class StockAdjustmentRegisteringCondition extends Condition {

    /**
     * Sets the top-level key. toJSONString looks up the same "stock_adjustment" name, so the two
     * must change together.
     */
    @SerializedName("stock_adjustment")
    public StockAdjustment stockAdjustment;

    public StockAdjustmentRegisteringCondition(StockAdjustment _stockAdjustment) {
        super(null);
        this.stockAdjustment = _stockAdjustment;
    }

    @Override
    public String toJSONString() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        String json = gson.toJson(this, StockAdjustmentRegisteringCondition.class);

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject)parser.parse(json);
        if (jsonObject.has("stock_adjustment")) {
            // This local JsonObject shadows the field of the same name, which is why the loop
            // below reaches the model through this.stockAdjustment.
            JsonObject stockAdjustment = jsonObject.get("stock_adjustment").getAsJsonObject();
            mapBigDecimalElement(stockAdjustment, "_total_tax");
            mapBigDecimalElement(stockAdjustment, "_total_amount");
            stockAdjustment.remove("localUpdateTime");
            // 明細はモデルから作り直す
            stockAdjustment.remove("stock_adjustment_details");

            JsonArray assessmentDetailArray = new JsonArray();
            // Entries keep the model's order, and an empty list gives an empty array. Example:
            // "_amount": "1500" becomes "amount": 1500.
            for (StockAdjustmentDetail assessmentDetail : this.stockAdjustment.getStockAdjustmentDetail()) {
                // The shared builder gives details the same date pattern as the header.
                String jsonStockAdjustmentDetail = gsonBuilder.create().toJson(assessmentDetail, StockAdjustmentDetail.class);
                JsonObject assessmentDetailJsonObject = (JsonObject)parser.parse(jsonStockAdjustmentDetail);
                mapBigDecimalElement(assessmentDetailJsonObject, "_product_price");
                mapBigDecimalElement(assessmentDetailJsonObject, "_quantity");
                mapBigDecimalElement(assessmentDetailJsonObject, "_unit_cost");
                mapBigDecimalElement(assessmentDetailJsonObject, "_purchase_rate");
                mapBigDecimalElement(assessmentDetailJsonObject, "_amount");
                mapBigDecimalElement(assessmentDetailJsonObject, "_product_tax_rate");
                mapBigDecimalElement(assessmentDetailJsonObject, "_tax");

                assessmentDetailArray.add(assessmentDetailJsonObject);
            }
            stockAdjustment.add("stock_adjustment_details", assessmentDetailArray);
        }
        return jsonObject.toString();
    }
}
