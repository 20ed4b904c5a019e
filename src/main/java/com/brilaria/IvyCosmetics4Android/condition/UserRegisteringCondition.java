/*
 * Carries the login id, password, key code and member details for a registration request, and
 * turns them into JSON. Each constructor fills only the member, and the other fields are set
 * directly. toJSONString serializes the whole object with Gson, then strips two member keys before
 * returning the text.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.AuthenticationInfo;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.PasswordReset;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class UserRegisteringCondition extends Condition implements AuthenticationInfo {
    @SerializedName("login_id")
    public String loginId;
    public String password;
    @SerializedName("key_code")
    public String keyCode;
    public Member  member;

    public UserRegisteringCondition(Member mem) {
        super(null);
        this.member = mem;
    }

    /**
     * Builds a fresh Member from a password-reset record, copying only the sales person code, name
     * and phone number.
     */
    public UserRegisteringCondition(PasswordReset pwdReset) {
        super(null);
        this.member = new Member();
        this.member.realmSet$salesPersonCode(pwdReset.salesPersonCode);
        this.member.realmSet$name(pwdReset.memberName);
        this.member.realmSet$phoneNumber(pwdReset.memberPhoneNumber);
    }

    @Override
    public String toJSONString() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // Gson skips null fields by default, so when member is null there is no member key and the
        // removal step below does nothing.
        String jsonStr =  gson.toJson(this, UserRegisteringCondition.class);

        JsonParser parser = new JsonParser();
        JsonObject jobj = (JsonObject) parser.parse(jsonStr);
        if(jobj.has("member")) {
            JsonObject jobjMember = jobj.get("member").getAsJsonObject();
            jobjMember.remove("localUpdateTime");
            jobjMember.remove("register_phone_number");
        }

        return jobj.toString();
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
