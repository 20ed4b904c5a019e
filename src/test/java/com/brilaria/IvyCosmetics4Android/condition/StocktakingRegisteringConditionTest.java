/*
 * Builds a stocktaking record the way the stock editor does and checks the JSON body that
 * StocktakingRegisteringCondition produces. The body is expected to wrap the record under
 * "stocktaking" and to carry the product fields and numeric amounts in snake_case. Local-only
 * fields and an empty original id are expected to be left out.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brilaria.IvyCosmetics4Android.model.StocktakingDetail;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class StocktakingRegisteringConditionTest {

    @Test
    public void stocktakingIsSentWithNumericAmountsValuedAtTheProductPrice() {
        // As StockEditFragment registers a count of 12
        StocktakingDetail stocktaking = new StocktakingDetail();
        stocktaking.setId("STK-1");
        stocktaking.setDate(new Date());
        stocktaking.setProductId("PROD-1");
        stocktaking.setProductPrice(new BigDecimal("5000"));
        stocktaking.setProductTaxRate(new BigDecimal("0.1"));
        stocktaking.setQuantity(new BigDecimal("12"));
        // The count is valued at the product price, so unit cost must be set before the tax and
        // amount are calculated.
        stocktaking.setUnitCost(stocktaking.getProductPrice());
        stocktaking.calculateTax();
        // Amount is 12 × 5000 = 60000 and tax is 60000 × 0.1 = 6000, the values asserted below.
        stocktaking.calculateAmount();
        stocktaking.setLocalUpdateTime(new Date());

        JsonObject body = new JsonParser().parse(new StocktakingRegisteringCondition(stocktaking).toJSONString()).getAsJsonObject();
        JsonObject sent = body.getAsJsonObject("stocktaking");

        assertEquals("STK-1", sent.get("id").getAsString());
        assertEquals("PROD-1", sent.get("product_id").getAsString());
        // BigDecimal compareTo ignores scale, so "5000" and "5000.0" both pass, which equals would
        // not allow.
        assertEquals(0, new BigDecimal("5000").compareTo(sent.get("product_price").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("12").compareTo(sent.get("quantity").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("60000").compareTo(sent.get("amount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("6000").compareTo(sent.get("tax").getAsBigDecimal()));
        // Only the public field names are expected in the body, not the underscore-prefixed or
        // local update fields.
        assertFalse(sent.has("_quantity"));
        assertFalse(sent.has("localUpdateTime"));
        // An empty original id is left out
        assertFalse(sent.has("original_stocktaking_detail_id"));
        // The total is amount plus tax: 60000 + 6000 = 66000.
        assertEquals(66000, stocktaking.getTotalPrice());
    }
}
