/*
 * Runnable that posts the QQ app id to /login/gw_token_list through RequestQueue. It parses the
 * reply into a new GwTokenListResult and hands it to the request info's onResponse, all on the
 * thread that runs it.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YSDKManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the sign-in server for the gateway tokens of a phone OAuth.
 */
public class GwTokenListRequest implements Runnable {

    private final RequestInfo<GwTokenListResult> info;

    public GwTokenListRequest(RequestInfo<GwTokenListResult> info) {
        this.info = info;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", YSDKManager.getInstance().getQqAppId());
        GwTokenListResult result = new GwTokenListResult();
        result.parse(RequestQueue.post("/login/gw_token_list", params));
        info.onResponse(result);
    }
}
