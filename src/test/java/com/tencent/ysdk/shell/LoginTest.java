/*
 * Exercises login flows: the login page from YsdkLoginUi, the phone OAuth strategy confirmed
 * through OauthConfirmDialog, a user check refused by the local server, and pipe events that set
 * cloud login info, deliver a pay result and start a QQ login. Results come back on other threads
 * and are posted to the main looper, so a listener keeps only main-thread notifications and
 * awaitMain alternates short sleeps with idling that looper. setUp logs out first; tearDown
 * removes the stubbed user_check reply and clears login info.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity activity;
    private LocalReportServer server;
    /**
     * Login results the listener saw on the main thread, in order.
     */
    private final BlockingQueue<UserLoginRet> logins = new LinkedBlockingQueue<UserLoginRet>();
    /**
     * Result codes from the phone strategy's callback.
     */
    private final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKManager.getInstance().init(activity);
        server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        server.clear();
        LoginManager.getInstance().logout();
        LoginManager.addListener(new LoginListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                // Only what is told on the UI thread counts.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    logins.add(ret);
                }
            }
        });
    }

    @After
    public void tearDown() {
        server.setReply("/login/user_check", null);
        EnvConfig.getInstance().setLoginInfo("");
    }

    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, running queued main-thread
        // work each round, then fails unless the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private YsdkLoginUi showLoginUi(ePlatform... platforms) {
        YsdkLoginUi ui = new YsdkLoginUi();
        ui.attachLoginUiConfig(new YsdkLoginConfig(false, platforms, false, true, "privacy"));
        ui.startLogin(activity);
        return ui;
    }

    @Test
    public void loginPageQqChoiceLogsInAndClosesThePage() throws Exception {
        showLoginUi(ePlatform.QQ, ePlatform.WX);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof LoginDialog);
        // Only QQ and WX are configured, so the phone button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.com_tencent_ysdk_login_phone).getVisibility());
        page.findViewById(R.id.com_tencent_ysdk_login_qq).performClick();
        awaitMain(() -> !logins.isEmpty() && !page.isShowing());
        // The login result's open id is "openid_" plus the platform value, and the same result is
        // kept as the current login.
        assertEquals("openid_" + ePlatform.QQ.val(), logins.poll().open_id);
        assertEquals("openid_2", LoginManager.getInstance().getLoginRet().open_id);
    }

    @Test
    public void eachPageClosesItsOwnLoginUi() {
        showLoginUi(ePlatform.QQ);
        Dialog first = ShadowDialog.getLatestDialog();
        showLoginUi(ePlatform.WX);
        Dialog second = ShadowDialog.getLatestDialog();
        // Closing the first page must close only that page, leave the second showing, and notify
        // the listener with flag 10002.
        first.findViewById(R.id.com_tencent_ysdk_login_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals(10002, logins.poll().flag);
    }

    @Test
    public void cloudEnvDropsPhoneUnlessLocalConfigHasIt() {
        // Cloud login info with loginMode 28 still leaves phone hidden while WX stays visible,
        // since the local config does not list phone.
        EnvConfig.getInstance().setLoginInfo("{\"loginMode\":28}");
        showLoginUi(ePlatform.QQ, ePlatform.WX);
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, page.findViewById(R.id.com_tencent_ysdk_login_phone).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.com_tencent_ysdk_login_wx).getVisibility());
    }

    private void startPhoneLogin() {
        new PhoneOauthLoginStrategy().start(new Callback() {
            public void onResult(int code) {
                codes.add(code);
            }
        });
    }

    @Test
    public void phoneOauthLoginConfirmedGivesOpenId() throws Exception {
        startPhoneLogin();
        awaitMain(() -> ShadowDialog.getLatestDialog() instanceof OauthConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_oauth_confirm).performClick();
        // Confirming gives RESULT_CONFIRMED and stores a phone-platform login whose open id starts
        // with phone_oauth_gw_.
        assertEquals(Integer.valueOf(OauthConfirmDialog.RESULT_CONFIRMED), codes.poll());
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        assertEquals(ePlatform.Phone.val(), ret.platform);
        assertTrue(ret.open_id, ret.open_id.startsWith("phone_oauth_gw_"));
    }

    @Test
    public void resultAfterTheStrategyUnregisteredReachesNoCallback() throws Exception {
        startPhoneLogin();
        // Waits until the main looper has pending work, which shows the strategy has started.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // A token-list result with a request id the strategy never issued; it is sent and the flow
        // reaches the confirm dialog, but no code may reach the callback.
        Intent stale = new Intent("com.tencent.ysdk.YSDK_CG_PHONE_OAUTH_GET_GW_TOKEN_LIST_RESULT");
        stale.putExtra("success", true);
        stale.putExtra("requestId", "stale");
        assertTrue(LocalBroadcast.getInstance(activity).send(stale));
        awaitMain(() -> ShadowDialog.getLatestDialog() instanceof OauthConfirmDialog);
        assertTrue(codes.isEmpty());
    }

    @Test
    public void refusedUserCheckFailsAndReportsMinusSeven() throws Exception {
        // The stubbed user check replies ret 5, and the strategy must answer 0 and report
        // oneClickRequestStatus=-7.
        server.setReply("/login/user_check", "{\"ret\":5}");
        startPhoneLogin();
        awaitMain(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(0), codes.poll());
        LocalReportServer.Request report = server.await("/ysdk/report", "YSDK_User_OneClick_Result", 5000);
        assertTrue(report.body.contains("oneClickRequestStatus=-7"));
    }

    @Test
    public void pipeEventsSetCloudLoginPayAndStartQqLogin() throws Exception {
        // Event 16 carries login info and session values, which set the cloud flag and the session
        // id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginInfo", "{\"guid\":\"g\",\"loginMode\":12}");
        params.put("sessionType", "st");
        params.put("sessionId", "sid");
        PipeEventHandler.dispatchEvent(16, params);
        assertTrue(EnvConfig.getInstance().isCloudEnv());
        assertEquals("sid", SessionStore.getSessionId());

        final String[] pay = new String[1];
        PayCallbackManager.getInstance().setListener((ok, error, content) -> pay[0] = ok + ":" + error);
        Map<String, String> payResult = new HashMap<String, String>();
        payResult.put("ret", "-1");
        // Event 302 with ret -1 reaches the pay listener as failed with the message "pay failed".
        PipeEventHandler.dispatchEvent(302, payResult);
        assertEquals("false:pay failed", pay[0]);

        // Event 402 with no parameters starts a QQ login whose result is delivered on the main
        // thread.
        PipeEventHandler.dispatchEvent(402, new HashMap<String, String>());
        awaitMain(() -> !logins.isEmpty());
        assertEquals(ePlatform.QQ.val(), logins.poll().platform);
    }
}
