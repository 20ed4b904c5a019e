package com.brilaria.IvyCosmetics4Android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the server reply: header.result_code, header.result_message and the "body" object. It
 * hands the body text to the listener to build the typed result.
 */
class Response<T> {

    // inner class /////////////////////////////
    static class Header {
        int resultCode;
        String resultMessage;
    }

    static class Body<R> {

        R result;

        Body() {
        }

        Body(R r) {
            result = r;
        }
    }

    // Member ///////////////////////////////////////////////////
    private String mJSONString = "";
    private Body<T> body;
    private Header header;
    // A reply whose header can't be read counts as a failure, as Fetcher's I/O failure does.
    private int resultCode = -9999;
    private String resultMessage;
    private T mResult;
    private JSONObject bodyJSONObject;
    // Public
    public Response(String jsonString, RemoteDataManager.OnCompleteListener listener) {
        mJSONString = jsonString;
        parseJSONString(listener);
    }

    // Private
    private void parseJSONString(final RemoteDataManager.OnCompleteListener listener) {

        // Parsing stops at the first missing key. Fields not reached keep their defaults: result
        // code -9999, and null message, result and body. The caller counts a code of 0 or more as
        // success.
        try {
            JSONObject rootObject = new JSONObject(mJSONString);
            JSONObject headerObject = rootObject.getJSONObject("header");
            resultCode = headerObject.getInt("result_code");
            resultMessage = headerObject.getString("result_message");

            bodyJSONObject = rootObject.getJSONObject("body");
            // With the base listener this is null, because the default onJSONReturned returns
            // null.
            mResult = (T) listener.onJSONReturned(bodyJSONObject.toString());
            body = new Body<T>(mResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Getters

    public int getResultCode() {

        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public T getResult() {
        return mResult;
    }

    public JSONObject getBodyJSONObject() {
        return bodyJSONObject;
    }
}
