/*
 * Runs a phone one-click login in five steps. It fetches a gateway token list from the server,
 * sends it as a game event through CgSdk, and waits up to ten seconds for a local broadcast
 * carrying the OAuth result. It then verifies that result with the server and shows a confirmation
 * dialog. The token field links the outgoing event to the incoming broadcast, and message 2314 on
 * the main-looper handler is the timeout that both the receiver and the send-failure path cancel.
 */
package com.tencent.ysdk.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKManager;

import java.util.HashMap;
import java.util.Map;

public class PhoneOauthLoginStrategy implements LoginStrategy {

    /**
     * Set by start before any request is made; if it is null, failures are dropped without notice.
     */
    private Callback callback;
    private long startTime;

    /**
     * 记录一键登录往后台请求token
     **/
    private String token;
    /**
     * Accepts the broadcast only when its request id equals the saved token; an empty token or id
     * counts as a mismatch and is reported with status -8.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("YSDK.CGPhoneOauthLoginStrategy", "onReceive");
            OauthResult result = OauthResult.parse(intent);
            String requestId = result.getRequestId();
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(requestId) || !token.equals(requestId)) {
                reportOneClickResult(-8);
                notifyFailure();
            } else {
                handleOauthResult(result);
            }

            // Cancels the pending 2314 timeout and unregisters itself after one broadcast, so each
            // armed wait handles at most one result.
            if (timeoutHandler != null) {
                timeoutHandler.removeMessages(2314);
            }
            LocalBroadcast.getInstance(context).unregister(this);
        }
    };
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // super runs first. Message 2314 then means no broadcast arrived in time, so the
            // receiver is removed and failure is reported; no one-click result event is sent on
            // this path.
            super.dispatchMessage(msg);
            if (msg.what == 2314) {
                if (resultReceiver != null) {
                    LocalBroadcast.getInstance(YSDKManager.getInstance().getPluginContext()).unregister(resultReceiver);
                }
                notifyFailure();
            }
        }
    };

    private void requestGwTokenList() {
        // Marks the start time used by reportOneClickResult for its elapsed-time figure.
        startTime = System.currentTimeMillis();
        reportOneClickRequest();

        GwTokenListRequest request = new GwTokenListRequest(new RequestInfo<GwTokenListResult>() {
            @Override
            public void onResponse(GwTokenListResult result) {
                Logger.info("YSDK.Phone", "getGwUrlResult= " + result.toString());
                // Success requires resultCode 0, a non-empty token list and a non-empty gateway
                // token; anything else ends in notifyFailure with no result event.
                if (result.resultCode == 0) {
                    if (result.getTokenList() == null || result.getTokenList().size() == 0 || TextUtils.isEmpty(result.getGwToken())) {
                        notifyFailure();
                        return;
                    }
                    handleGwTokenListResult(result);
                } else {
                    notifyFailure();
                }
            }
        });
        RequestQueue.getInstance().add(request);
    }

    private void notifyFailure() {
        if (callback != null) {
            // Hands getResultCode() to the callback; in this class that value is 0 on every
            // failure path.
            callback.onResult(getResultCode());
        }
    }

    private void reportOneClickRequest() {
        Map<String, String> keyValueMap = new HashMap<>();
        UserLoginRet loginRet = new UserLoginRet();
        LoginManager.getInstance().fillUserLoginRet(loginRet);
        // The request event always uses loginType 9, while the result event switches to 11 in a
        // cloud environment.
        keyValueMap.put("loginType", "9");
        keyValueMap.put("offerid", YSDKManager.getInstance().getOfferId());
        keyValueMap.put("channel", YSDKManager.getInstance().getChannel());
        ExceptionReporter.report("YSDK_User_OneClick_Request",
                0, "user oneClick request",
                ePlatform.Phone.val(), loginRet.open_id, keyValueMap, System.currentTimeMillis(), true,
                ReportType.Default, "");
    }


    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
        LocalBroadcast.getInstance(YSDKManager.getInstance().getPluginContext()).register(resultReceiver, filter);
        // Arms the ten-second (10000 ms) timeout as message 2314 right after registering the
        // receiver.
        timeoutHandler.sendEmptyMessageDelayed(2314, 10000L);
    }

    private void reportOneClickResult(int requestStatus) {
        // Integer division truncates, so 2500 ms elapsed becomes 2 seconds.
        long consumeTime = (System.currentTimeMillis() - startTime) / 1000; // 毫秒转成秒
        Map<String, String> keyValueMap = new HashMap<>();
        UserLoginRet loginRet = new UserLoginRet();
        LoginManager.getInstance().fillUserLoginRet(loginRet);
        keyValueMap.put("loginType", EnvConfig.getInstance().isCloudEnv() ? "11" : "9");
        keyValueMap.put("oneClickRequestStatus", requestStatus + "");
        keyValueMap.put("phoneOneClickCosTimeSeconds", consumeTime + "");
        keyValueMap.put("offerid", YSDKManager.getInstance().getOfferId());
        keyValueMap.put("channel", YSDKManager.getInstance().getChannel());
        ExceptionReporter.report("YSDK_User_OneClick_Result",
                0, "user oneClick request",
                ePlatform.Phone.val(), loginRet.open_id, keyValueMap, System.currentTimeMillis(), true,
                ReportType.Default, "");
    }

    /**
     * The token is saved and the receiver registered before sending, so a fast reply is not
     * missed. If sending throws, the receiver and timeout are disarmed before the failure.
     */
    private void handleGwTokenListResult(GwTokenListResult result) {
        token = result.getGwToken();
        registerResultReceiver();
        GameEventPayload payload = new GameEventPayloadImpl(result.getTokenList(), result.getGwToken());
        try {
            CgSdk.getInstance().sendGameEvent(payload.toJson());
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            // UnsatisfiedLinkError and NoSuchMethodError are caught along with Exception, so a
            // missing or mismatched CgSdk call also ends in failure instead of escaping.
            timeoutHandler.removeMessages(2314);
            LocalBroadcast.getInstance(YSDKManager.getInstance().getPluginContext()).unregister(resultReceiver);
            notifyFailure();
        }
    }

    private void handleOauthResult(OauthResult oauthResult) {
        Logger.info("YSDK.Phone", "handleCGPhoneOauthGetGwTokenListResult= " + oauthResult.toString());

        // Status -6 marks an unsuccessful OAuth result, -7 a failed server check, and 1 success.
        if (!oauthResult.isSuccess()) {
            reportOneClickResult(-6);
            notifyFailure();
            return;
        }

        // The OAuth token and request id are sent to the server for checking; only resultCode 0
        // moves on to the dialog.
        UserCheckRequest request = new UserCheckRequest(oauthResult.getToken(), oauthResult.getRequestId(),
                new RequestInfo<ResultData>() {
                    @Override
                    public void onResponse(final ResultData resultData) {
                        Logger.info("YSDK.Phone", "response= " + resultData.toString() + " , ret= " + resultData.resultCode);

                        if (resultData.resultCode != 0) {
                            reportOneClickResult(-7);
                            notifyFailure();
                            return;
                        }

                        reportOneClickResult(1);
                        // Hiding the loading view and showing OauthConfirmDialog are posted to the
                        // UI thread; from this point the dialog receives the callback, and this
                        // class reports nothing further.
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingHelper.getInstance().hide();
                                new OauthConfirmDialog(oauthResult.getToken(), resultData, callback).show();
                            }
                        });

                    }
                });

        RequestQueue.getInstance().add(request);
    }

    public int getResultCode() {
        return 0;
    }

    @Override
    public void start(LoginParams params, Callback callback) {
        // LoginParams are ignored, so both start variants behave the same.
        start(callback);
    }

    @Override
    public void start(Callback callback) {
        // The callback must be stored before requestGwTokenList, because every later step reports
        // through it.
        this.callback = callback;
        requestGwTokenList();
    }
}
