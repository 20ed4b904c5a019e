/*
 * Request body carrying a device token and a member id, which Gson serializes directly under the
 * snake_case names; a null field is left out of the JSON.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviceTokenCondition extends Condition {

    @SerializedName("device_token")
    public String deviceToken;

    @SerializedName("member_id")
    public String memberId;

    public DeviceTokenCondition() {
        super(null);
    }

    @Override
    public String toJSONString() {
        String json = new Gson().toJson(this, DeviceTokenCondition.class);
        return json;
    }
}
