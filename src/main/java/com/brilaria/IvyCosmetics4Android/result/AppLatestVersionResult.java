/*
 * Holds the app version response; the JSON object under vender_info is read into a nested holder
 * of Android and iOS version strings.
 */
package com.brilaria.IvyCosmetics4Android.result;

import com.google.gson.annotations.SerializedName;

public class AppLatestVersionResult extends Result {
    public static class AppLatestVersion {
        public String android_version;
        public String ios_version;
        public String upgrade_required;
    }

    @SerializedName("vender_info")
    public AppLatestVersion appLatestVersion;

    AppLatestVersionResult() {
        super("");
    }
}
