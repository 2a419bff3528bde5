package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server response body as JSON.
 */
public class JsonData extends JSONObject {

    public JsonData(String json) throws JSONException {
        super(json);
    }
}
