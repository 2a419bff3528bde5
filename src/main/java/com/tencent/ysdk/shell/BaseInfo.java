package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * A model filled from a server response.
 */
public abstract class BaseInfo {

    protected abstract void parseJson(JSONObject rawJson);

    public void parse(JsonData data) {
        parseJson(data);
    }
}
