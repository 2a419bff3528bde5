/*
 * Stand-in for the cloud-game host's SDK (a host program, not rebuilt here). A phone OAuth event
 * is answered as the host would: the result comes back as the SDK's local broadcast, successful,
 * with the event's gateway token as its request id and a token made from it.
 */
package com.tencent.gamematrixsdk;

import android.content.Intent;

import com.tencent.ysdk.shell.LocalBroadcast;
import com.tencent.ysdk.shell.framework.YSDKManager;

import org.json.JSONObject;

public class CgSdk {

    private static final CgSdk instance = new CgSdk();

    public static CgSdk getInstance() {
        return instance;
    }

    public void sendGameEvent(String json) throws Exception {
        JSONObject event = new JSONObject(json);
        if ("phone_oauth".equals(event.optString("event"))) {
            Intent result = new Intent("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
            result.putExtra("success", true);
            result.putExtra("requestId", event.optString("gwToken"));
            result.putExtra("token", "oauth_" + event.optString("gwToken"));
            LocalBroadcast.getInstance(YSDKManager.getInstance().getPluginContext()).send(result);
        }
    }
}
