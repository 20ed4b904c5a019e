/*
 * Builds the stocktaking body for a single detail. Gson serializes the detail under "stocktaking",
 * six underscore-prefixed amounts become numbers under their plain names, and localUpdateTime is
 * dropped before the tree is returned as a string.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.model.StocktakingDetail;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StocktakingRegisteringCondition extends Condition {

    public StocktakingDetail stocktaking;

    public StocktakingRegisteringCondition(StocktakingDetail _stocktaking) {
        super(null);
        this.stocktaking = _stocktaking;
    }

    @Override
    public String toJSONString() {
        String json = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this, StocktakingRegisteringCondition.class);

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject)parser.parse(json);
        // False when stocktaking is null, since Gson omits null fields; the result is then {}.
        if (jsonObject.has("stocktaking")) {
            JsonObject stocktakingObject = jsonObject.get("stocktaking").getAsJsonObject();
            mapBigDecimalElement(stocktakingObject, "_product_price");
            mapBigDecimalElement(stocktakingObject, "_quantity");
            mapBigDecimalElement(stocktakingObject, "_unit_cost");
            mapBigDecimalElement(stocktakingObject, "_amount");
            mapBigDecimalElement(stocktakingObject, "_product_tax_rate");
            mapBigDecimalElement(stocktakingObject, "_tax");
            stocktakingObject.remove("localUpdateTime");

            // 空文字の場合は項目ごと削除する
            if (stocktakingObject.has("original_stocktaking_detail_id")) {
                // The key can only be present here with a non-null value, because Gson leaves null
                // fields out, so getAsString never meets a JSON null.
                String str = stocktakingObject.get("original_stocktaking_detail_id").getAsString();
                if (StringUtils.isEmpty(str)) {
                    stocktakingObject.remove("original_stocktaking_detail_id");
                }
            }
        }
        return jsonObject.toString();
    }
}
