package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * A sign-in server reply: ret (-1 when there was none) and, for a user check, the user found.
 */
public class ResultData {
    public int resultCode = -1;
    public String msg = "";
    public String openId = "";
    public String accessToken = "";
    public String phone = "";

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        resultCode = json.optInt("ret", -1);
        msg = json.optString("msg");
        openId = json.optString("openid");
        accessToken = json.optString("accessToken");
        phone = json.optString("phone");
    }

    @Override
    public String toString() {
        return "ResultData{ret=" + resultCode + ", msg='" + msg + "', openId='" + openId + "', phone='" + phone + "'}";
    }
}
