/*
 * Holds the openid and access token read from a JSON object's "yybIdentityInfo" member. Apart from
 * the shared EMPTY value, whose fields are both empty strings, parse is the only way to build one.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * The app-store identity that a cloud-game host hands in under "yybIdentityInfo".
 */
public class YybIdentityInfo {

    public static final YybIdentityInfo EMPTY = new YybIdentityInfo("", "");

    private final String openId;
    private final String accessToken;

    private YybIdentityInfo(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    /**
     * A missing sub-object gives EMPTY.
     */
    public static YybIdentityInfo parse(JSONObject json) {
        JSONObject body = json.optJSONObject("yybIdentityInfo");
        if (body == null) {
            return EMPTY;
        }
        // optString returns an empty string for a missing key, so a sub-object lacking either
        // field still yields an instance.
        return new YybIdentityInfo(body.optString("openid"), body.optString("accessToken"));
    }

    @Override
    public String toString() {
        return "YybIdentityInfo{openId='" + openId + "', accessToken='" + accessToken + "'}";
    }
}
