/*
 * A background job that sends the QQ app id, the token and the request id to the user-check path
 * through RequestQueue.post. It parses the reply into a fresh ResultData and hands it to the
 * caller's RequestInfo callback.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YSDKManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the sign-in server for the user that an OAuth token stands for.
 */
public class UserCheckRequest implements Runnable {

    private final String token;
    private final String requestId;
    private final RequestInfo<ResultData> info;

    public UserCheckRequest(String token, String requestId, RequestInfo<ResultData> info) {
        this.token = token;
        this.requestId = requestId;
        this.info = info;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        // The app id is read from the QQ_APP_ID setting on each run through YSDKManager.
        params.put("appid", YSDKManager.getInstance().getQqAppId());
        params.put("token", token);
        params.put("requestId", requestId);
        ResultData result = new ResultData();
        result.parse(RequestQueue.post("/login/user_check", params));
        info.onResponse(result);
    }
}
