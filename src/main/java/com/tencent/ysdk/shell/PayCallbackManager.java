package com.tencent.ysdk.shell;

import android.text.TextUtils;

import java.util.Map;

/**
 * Hands the billing plug-in's pay result to the game's listener: ret "0" is a success, anything
 * else a failure with the plug-in's msg.
 */
public class PayCallbackManager {

    private static final PayCallbackManager instance = new PayCallbackManager();
    private volatile OnResultListener listener;

    public static PayCallbackManager getInstance() {
        return instance;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void handleCallback(Map<String, String> params) {
        OnResultListener current = listener;
        if (current == null || params == null) {
            return;
        }
        boolean success = "0".equals(params.get("ret"));
        String msg = params.get("msg");
        current.onResult(success, success ? "" : (TextUtils.isEmpty(msg) ? "pay failed" : msg), params.get("billno"));
    }
}
