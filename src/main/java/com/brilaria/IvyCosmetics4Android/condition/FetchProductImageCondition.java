/*
 * Request body asking for the images of one product; Gson nests the product id one level down
 * under "product".
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

// 商品画像フェッチ条件
// { "product": { "product_id": "ec7447d7-335e-49a4-8b1c-776e9a8de77a" } }
public class FetchProductImageCondition extends Condition {

    public static class FetchImageCondition {
        @SerializedName("product_id")
        public String productId;

        public FetchImageCondition(String _productId) {
            productId = _productId;
        }
    }

    public FetchProductImageCondition.FetchImageCondition product;

    public FetchProductImageCondition(String _productId) {
        // The map stays null, so only the "product" key is emitted. A null product id yields
        // {"product":{}}.
        super(null);
        product = new FetchProductImageCondition.FetchImageCondition(_productId);
    }

    @Override
    public String toJSONString() {
        String json = new Gson().toJson(this, FetchProductImageCondition.class);
        return json;
    }
}
