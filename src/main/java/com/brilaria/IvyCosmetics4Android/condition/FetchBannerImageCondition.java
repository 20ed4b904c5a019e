/*
 * Request body asking for the banner images of one product category; Gson nests the id one level
 * down under "product".
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

// バナー画像フェッチ条件
// { "product": { "product_category_id": "ec7447d7-335e-49a4-8b1c-776e9a8de77a" } }
public class FetchBannerImageCondition extends Condition {

    public static class FetchImageCondition {
        @SerializedName("product_category_id")
        public String productCategoryId;

        public FetchImageCondition(String _productCategoryId) {
            productCategoryId = _productCategoryId;
        }
    }

    public FetchImageCondition product;

    public FetchBannerImageCondition(String _productCategoryId) {
        // The map stays null, so only the "product" key is emitted. A null category id yields
        // {"product":{}}.
        super(null);
        product = new FetchImageCondition(_productCategoryId);
    }

    @Override
    public String toJSONString() {
        String json = new Gson().toJson(this, FetchBannerImageCondition.class);
        return json;
    }
}
