package com.tencent.ysdk.shell;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the cloud-game host to run the phone OAuth with the gateway tokens; gwToken comes back as
 * the result's request id.
 */
public class GameEventPayloadImpl implements GameEventPayload {

    public static final String EVENT_PHONE_OAUTH = "phone_oauth";
    private final List<String> tokenList;
    private final String gwToken;

    public GameEventPayloadImpl(List<String> tokenList, String gwToken) {
        this.tokenList = tokenList;
        this.gwToken = gwToken;
    }

    @Override
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("event", EVENT_PHONE_OAUTH);
            json.put("gwToken", gwToken);
            json.put("tokenList", new JSONArray(tokenList));
            return json.toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
