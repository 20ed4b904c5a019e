/*
 * Realm model for one purchase price of a product at a given member position code. Callers see the
 * price as a BigDecimal, but Realm persists only its String form in _productPrice, since the
 * BigDecimal field is marked @Ignore.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.math.BigDecimal;

@RealmClass
public class ProductPurchasePrice implements RealmModel {
    @SerializedName("product_id")
    private String productId; // 商品のid
    @SerializedName("product_price")
    @Ignore
    private BigDecimal productPrice;
    // stored string form of productPrice
    private String _productPrice;
    @SerializedName("member_position_code")
    private String memberPositionCode;


    public BigDecimal getProductPrice() {
        productPrice = NumberUtils.bigDecimal(_productPrice);
        return productPrice;
    }

    /**
     * Writes both forms, so for new BigDecimal("1200.50") the stored string is "1200.50".
     */
    public void setProductPrice(BigDecimal product_price) {
        this.productPrice = product_price;
        _productPrice = product_price.toString();
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Required
    private String id;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMemberPositionCode() {
        return memberPositionCode;
    }

    public void setMemberPositionCode(String memberPositionCode) {
        this.memberPositionCode = memberPositionCode;
    }
}
