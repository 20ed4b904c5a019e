/*
 * Builds the member registration body. Gson serializes the member under "member" using the date
 * pattern, then the parsed tree drops localUpdateTime before it is returned as a string.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.Member;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MemberRegisteringCondition extends Condition {

    public Member member;

    public MemberRegisteringCondition(Member _member) {
        super(null);
        this.member = _member;
    }

    @Override
    public String toJSONString() {
        String json = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(this, MemberRegisteringCondition.class);

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject)parser.parse(json);
        // False when member is null, because Gson then omits the key and the result is {}.
        if (jsonObject.has("member")) {
            JsonObject memberJson = jsonObject.get("member").getAsJsonObject();
            memberJson.remove("localUpdateTime");
        }
        return jsonObject.toString();
    }
}
