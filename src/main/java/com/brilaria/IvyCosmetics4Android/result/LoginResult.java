/*
 * Holds a login response: the access token comes as an object under access_token, and the account
 * record, with its Member, comes under user_info.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.brilaria.IvyCosmetics4Android.model.Member;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LoginResult extends Result {
    /**
     * The token string sits one level down, so callers read accessToken.token.
     */
    public static class AccessTokenObject {
        public String token;
    }

    public static class UserInfoObject {
        public String id;
        @SerializedName("login_id")
        public String loginId;
        public String password;
        public int type;
        /**
         * The three timestamp keys map to java.util.Date fields, so the JSON text must be in a
         * form Gson can parse as a Date.
         */
        @SerializedName("created_at")
        public Date createdAt;
        @SerializedName("updated_at")
        public Date updatedAt;
        @SerializedName("soft_deleted_at")
        public Date softDeletedAt;
        public int state;
        public Member member;
    }

    @SerializedName("access_token")
    public AccessTokenObject accessToken;
    @SerializedName("user_info")
    public UserInfoObject userInfo;

    public LoginResult(String message) {
        super(message);
    }
}
