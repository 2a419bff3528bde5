/*
 * Base for parsed responses that carry an openid plus a section chosen by the subclass. parse
 * reads the openid after the parent's parsing, and parseJson passes the object found under
 * getJsonKey() to parseBody.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public abstract class CgOpenIdInfoBase extends BaseInfo {
    private String openId;

    public String getOpenId() {
        return openId;
    }

    protected abstract String getJsonKey();

    protected abstract void parseBody(JSONObject body);

    @Override
    protected void parseJson(JSONObject rawJson) {
        if (rawJson == null)
            return;

        // optJSONObject yields null when the key is absent or is not an object, so parseBody
        // implementations must accept null.
        JSONObject body = rawJson.optJSONObject(getJsonKey());
        parseBody(body);
    }

    @Override
    public void parse(JsonData data) {
        super.parse(data);

        this.openId = data.optString("openid");
    }
}
