/*
 * Reads the JSON key sales into the field sale, a holder that wraps a single Sale model.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.brilaria.IvyCosmetics4Android.model.Sale;
import com.google.gson.annotations.SerializedName;

public class SalesInfoResult extends Result {
    static class SaleInfo {
        Sale sale;
    }

    @SerializedName("sales")
    SaleInfo sale;

    SalesInfoResult() {
        super("");
    }
}
