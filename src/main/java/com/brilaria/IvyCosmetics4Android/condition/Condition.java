/*
 * Base type for request bodies. It holds a string-keyed map that Gson turns into JSON using a
 * fixed date pattern. It also offers a helper that rewrites an underscore-prefixed JSON property
 * as a numeric one under the plain name. Subclasses pass null for the map, override toJSONString
 * and call the helper on the parsed tree.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Condition<V> {
    Map<String, V> map;

    public Condition() {
        map = new HashMap<String, V>();
    }

    /**
     * Stores the given map reference as it is, so later changes to that map show up in the JSON.
     */
    public Condition(Map m) {
        this.map = m;
    }

    public String toJSONString() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");

        Type mapType = new TypeToken<Map<String, V>>(){}.getType();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this.map, mapType);
    }

    // 指定要素を先頭の'_'を除いた名前のBigDecimal値に置き換える
    protected void mapBigDecimalElement(JsonObject jsonObject, String _elementName) {
        if (jsonObject.has(_elementName)) {
            BigDecimal modelValue = BigDecimal.ZERO;
            String jsonValueString = jsonObject.get(_elementName).getAsString();
            if (jsonValueString != null) {
                modelValue = new BigDecimal(jsonValueString);
            }
            // Example: "_total_tax" holding "123.45" becomes "total_tax": 123.45. The new key is
            // added before the old one is removed. A non-numeric string makes new BigDecimal throw
            // NumberFormatException.
            String replaceElementName = _elementName.substring(1, _elementName.length());
            jsonObject.addProperty(replaceElementName, modelValue);
            jsonObject.remove(_elementName);
        }
    }
}
