/*
 * Request condition listing the ids of announcements to mark as read; Gson serializes it with an
 * announce_ids array.
 */
package com.brilaria.IvyCosmetics4Android.condition;

import com.brilaria.IvyCosmetics4Android.model.Announce;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// お知らせ既読条件
// { "announce_ids": [ "6a1c2d3e-...", "..." ] }
public class AnnouncesMakingReadCondition extends Condition {

    @SerializedName("announce_ids")
    public ArrayList<String> announceIds;

    public AnnouncesMakingReadCondition(ArrayList<Announce> announces) {
        super(null);
        announceIds = new ArrayList<>();
        // Ids follow the order of the given list, and duplicates are kept.
        for (Announce announce : announces) {
            announceIds.add(announce.getId());
        }
    }

    @Override
    public String toJSONString() {
        // Gson also writes any non-transient fields inherited from Condition.
        String json = new Gson().toJson(this, AnnouncesMakingReadCondition.class);
        return json;
    }
}
