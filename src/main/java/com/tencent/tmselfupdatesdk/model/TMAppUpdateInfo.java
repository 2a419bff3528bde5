/*
 * Holds one app's update as read from a JSON object; toString gives a one-line summary for logs.
 */
package com.tencent.tmselfupdatesdk.model;

import org.json.JSONObject;

/**
 * One app's update as the update server gives it.
 */
public class TMAppUpdateInfo {
    public String packageName = "";
    public int versionCode = 0;
    public String apkUrl = "";
    public long fileSize = 0;

    /**
     * A missing key does not throw: optString gives an empty string and optInt and optLong give 0.
     * json itself must not be null.
     */
    public static TMAppUpdateInfo fromJson(JSONObject json) {
        TMAppUpdateInfo info = new TMAppUpdateInfo();
        info.packageName = json.optString("packageName");
        info.versionCode = json.optInt("versionCode");
        info.apkUrl = json.optString("apkUrl");
        info.fileSize = json.optLong("fileSize");
        return info;
    }

    @Override
    public String toString() {
        return "TMAppUpdateInfo{" + packageName + " v" + versionCode + ", " + apkUrl + ", " + fileSize + " bytes}";
    }
}
