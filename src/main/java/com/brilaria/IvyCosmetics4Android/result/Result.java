/*
 * Base for the response holders: each keeps a message string, and fromJSON instead parses any JSON
 * object into a loose string-keyed map.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Result {
    private String mMessage;
    private Map<String, Object> map;

    public Result(String message) {
        mMessage = message;
    }

    /**
     * Returns a Result with an empty message and its map filled by Gson, where JSON numbers come
     * back as Double. Malformed JSON throws, and null or empty input leaves the map null.
     */
    public static Result fromJSON(String s) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        Result result = new Result("");
        result.map = gson.fromJson(s, type);

        return result;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
