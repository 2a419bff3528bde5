/*
 * Holds start-up values parsed from a JSON string (a guid, an OkHttp dynamic-loading flag, a login
 * mode and identity info) and returns a shared EMPTY instance when the input is blank or cannot be
 * parsed. The constructor is private and there are no setters, so fields are only ever filled
 * inside fromJson.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONObject;

public class CgInitInfo {

    private String guid = "";
    private boolean dynamicLoadOkhttp = false;
    /**
     * The default of 6 remains only in EMPTY; fromJson overwrites it with optInt, which yields 0
     * when the key is absent.
     */
    private int loginMode = 6;
    private YybIdentityInfo yybIdentityInfo = YybIdentityInfo.EMPTY;

    public static final CgInitInfo EMPTY = new CgInitInfo();

    public int getLoginMode() {
        return loginMode;
    }

    public static CgInitInfo fromJson(String data) {
        if (TextUtils.isEmpty(data))
            return EMPTY;

        Logger.info("YSDK_CG_LOGIN", "createInitInfo data= " + data);
        CgInitInfo ret = new CgInitInfo();
        try {
            JSONObject json = new JSONObject(data);
            ret.guid = json.optString("guid");
            // Any non-zero value, such as 1 or 2, turns the flag on; a missing key reads as 0 and
            // leaves it off.
            ret.dynamicLoadOkhttp = json.optInt("isDynamicLoadOkhttp") != 0;
            ret.loginMode = json.optInt("loginMode");
            ret.yybIdentityInfo = YybIdentityInfo.parse(json);
        } catch (Exception e) {
            Logger.error("YSDK_CG_LOGIN", "createInitInfo fail." + e.getMessage());
            // A failure partway through discards the partly filled object and returns the shared
            // EMPTY, so callers can compare the result against EMPTY.
            return CgInitInfo.EMPTY;
        }
        return ret;
    }

    private CgInitInfo() {
    }

    public boolean isDynamicLoadOkhttp() {
        return dynamicLoadOkhttp;
    }

    @Override
    public String toString() {
        return "CGInitInfo{" +
                "guid='" + guid + '\'' +
                ", dynamicLoadOkhttp=" + dynamicLoadOkhttp +
                ", loginMode=" + loginMode +
                ", yybIdentityInfo=" + yybIdentityInfo +
                '}';
    }
}
