/*
 * Builds the JSON text sent for each API call. The result holds a header (application id, hash and
 * hash salt, access token, client details) and a body parsed from the Condition's own JSON.
 */
package com.brilaria.IvyCosmetics4Android.model;

import android.os.Build;

import com.brilaria.IvyCosmetics4Android.common.HashUtils;
import com.brilaria.IvyCosmetics4Android.condition.Condition;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class Request {

    static final String systemId = "ivy_app";

    String mAccessToken;

    Condition mBody;

    public Request(Condition condition) {
        // The header then carries an empty access_token.
        this(condition, "");
    }

    public Request(Condition condition, String accessToken) {
        mBody = condition;
        mAccessToken = accessToken;
    }

    /**
     * The output is indented by 4 spaces; if the Condition's JSON can't be parsed, the caller gets
     * an empty string instead.
     */
    String toJSONString() {
        final JSONObject root = new JSONObject();
        putJSONObject(root, "header", makeHeader());

        String string = "";
        try {
            putJSONObject(root, "body", new JSONObject(mBody.toJSONString()));

            string = root.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    private JSONObject makeHeader() {
        final JSONObject header = new JSONObject();
        putJSONObject(header, "application_id", systemId);
        putJSONObject(header, "hash", getHash());
        putJSONObject(header, "hash_salt", getHashSalt());
        putJSONObject(header, "access_token", mAccessToken);
        putJSONObject(header, "client_info", makeClientInfo());

        return header;
    }

    private String getHashSalt() {
        return HashUtils.getHashSalt("abcdefg");
    }

    private String getHash() {
        return HashUtils.getHash(getHashSalt(), systemId, 1);
    }

    private JSONObject makeClientInfo() {

        final JSONObject clientInfo = new JSONObject();
        putJSONObject(clientInfo, "app_name", "IVY");
        putJSONObject(clientInfo, "os", "Android");
        putJSONObject(clientInfo, "platform", "Mobile");
        // A fresh random UUID is made for every request, so it differs from one call to the next.
        putJSONObject(clientInfo, "uuid", UUID.randomUUID().toString());
        putJSONObject(clientInfo, "app_ver", "3.2.1");
        putJSONObject(clientInfo, "os_ver", Build.VERSION.RELEASE);

        return clientInfo;
    }

    /// Utility
    private <T> void putJSONObject(JSONObject jsonObject, String key, T value) {
        // org.json removes the key when the value is null, and a failed put is only printed, so in
        // both cases the key is left out.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
