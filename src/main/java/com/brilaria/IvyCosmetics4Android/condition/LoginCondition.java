/*
 * Login request body that also serves as AuthenticationInfo by exposing its id and password
 * fields. Gson writes login_id, password and token, leaving out any that are null.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.AuthenticationInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LoginCondition extends Condition implements AuthenticationInfo {

    @SerializedName("login_id")
    public String loginId;
    public String password;
    /**
     * Has no SerializedName, so it is emitted under the key "token".
     */
    public String token;

    public LoginCondition() {
        super(null);
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String toJSONString() {
        String json = new Gson().toJson(this, LoginCondition.class);
        return json;
    }
}
