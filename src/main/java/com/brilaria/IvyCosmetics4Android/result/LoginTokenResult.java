/*
 * Holds a login-token response whose token string sits inside the object under the login_token
 * key.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.google.gson.annotations.SerializedName;

public class LoginTokenResult extends Result {
    public static class LoginToken {
        public String token;
    }

    @SerializedName("login_token")
    public LoginToken loginToken;

    LoginTokenResult() {
        super("");
    }
}
