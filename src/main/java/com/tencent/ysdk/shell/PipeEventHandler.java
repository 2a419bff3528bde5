/*
 * Routes numbered pipe events to their handlers: 1 marks the sandbox, 16 stores session data and
 * login info, 302 forwards a payment callback, and 402 starts a QQ login. Each code is tested by
 * its own if, other codes are only logged, and the method returns null in every case.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.Map;

public class PipeEventHandler {

    public static Map<String,String> dispatchEvent(int event, Map<String,String> params) {
        Logger.info("pipe_handler", "dispatchEvent: " + event);

        if (event == 1) {
            Logger.info("pipe_handler", "handle EVENT_MARK_SANDBOX event");
            SandboxHelper.markSandbox(params);
        }

        if (event == 16) {
            Logger.info("pipe_handler", "handle EVENT_FREE_LOGIN event");
            // params must be non-null here because get is called on it directly; sessionType and
            // sessionId are stored even when loginInfo is empty, which only logs an error.
            String loginJson = params.get("loginInfo");
            String sessionType = params.get("sessionType");
            String sessionId = params.get("sessionId");
            SessionStore.setSessionType(sessionType);
            SessionStore.setSessionId(sessionId);
            if (TextUtils.isEmpty(loginJson)) {
                Logger.error("pipe_handler", "loginInfo is null");
            } else {
                EnvConfig.getInstance().setLoginInfo(loginJson);
            }
        }

        if (event == 302) {
            Logger.info("pipe_handler", "handle EVENT_PAY_CALLBACK event");
            PayCallbackManager.getInstance().handleCallback(params);
        }

        if (event == 402) {
            Logger.info("pipe_handler", "handle EVENT_PLUGIN_QQ_LOGIN event");
            LoginManager.getInstance().startLogin(ePlatform.QQ);
        }
        return null;
    }

}
