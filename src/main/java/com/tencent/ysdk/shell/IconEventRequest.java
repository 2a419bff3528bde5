package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server of an icon event (a red point seen, the tabs shown) for the current user.
 */
public class IconEventRequest implements Runnable {

    private final Map<String, String> params = new HashMap<String, String>();

    public IconEventRequest(String openId, String accessToken, ePlatform platform, String event) {
        params.put("openid", openId);
        params.put("accessToken", accessToken);
        params.put("platform", String.valueOf(platform.val()));
        params.put("event", event);
    }

    @Override
    public void run() {
        RequestQueue.post("/icon/event", params);
    }
}
