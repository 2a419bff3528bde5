/*
 * Drives the SDK end to end in one Robolectric test, as a game host would, printing each result
 * instead of asserting it. Creating the game activity initialises the YSDKManager singleton, and
 * later steps read its context or activity. Reports and downloads go to the LocalReportServer
 * started on the YSDK_URL port. The steps run in order: config and device checks, reports, splash
 * ad, self-update check and download, phone login, floating icon, APK patch and pipe events.
 */
package com.tencent.ysdk.shell.example;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import app.report.OfferReporter;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.ChannelResolver;
import com.tencent.ysdk.shell.ConfigCheckBase;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.DeviceInfo;
import com.tencent.ysdk.shell.EnvConfig;
import com.tencent.ysdk.shell.ApkPatchTask;
import com.tencent.ysdk.shell.ApkPatchTaskTest;
import com.tencent.ysdk.shell.FloatIconManager;
import com.tencent.ysdk.shell.LoginManager;
import com.tencent.ysdk.shell.MsgBarReporter;
import com.tencent.ysdk.shell.OauthConfirmDialog;
import com.tencent.ysdk.shell.PatchCallback;
import com.tencent.ysdk.shell.PayCallbackManager;
import com.tencent.ysdk.shell.PipeEventHandler;
import com.tencent.ysdk.shell.ProgressStore;
import com.tencent.ysdk.shell.R;
import com.tencent.ysdk.shell.SessionStore;
import com.tencent.ysdk.shell.SplashAd;
import com.tencent.ysdk.shell.TaskInfo;
import com.tencent.ysdk.shell.UpdateSdkManager;
import com.tencent.ysdk.shell.YsdkLoginUi;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/**
 * The start: a game app hosting the SDK. Run with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's own activity: it hands itself to the SDK when created. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Passes the activity on after super.onCreate. buildActivity(...).setup() in runGame
            // drives this, so the SDK is initialised before any other step.
            YSDKManager.getInstance().init(this);
        }
    }

    @Test
    public void runGame() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        YSDKManager sdk = YSDKManager.getInstance();
        System.out.println("qq app id: " + sdk.getQqAppId() + ", offer id: " + sdk.getOfferId() + ", channel: " + sdk.getChannel());
        System.out.println("manifest check errors: " + ConfigCheckBase.checkConfig());
        System.out.println("channel name: " + ChannelResolver.getChannelName());
        System.out.println("device: " + DeviceInfo.brand + " " + DeviceInfo.model + ", sdk " + DeviceInfo.sdkVersion);
        // init builds the update info key from the context, and getUpdateSdkInfo is read only
        // after it.
        UpdateSdkManager.getInstance().init(sdk.getAppContext());
        System.out.println("update sdk info: " + UpdateSdkManager.getInstance().getUpdateSdkInfo());

        // Returns the already running server if an earlier start opened it.
        LocalReportServer server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        new OfferReporter().addLogKey("pay_click");
        // await gives the first recorded request whose path starts with the prefix, or null after
        // five seconds.
        System.out.println("offer report received: " + server.await("/cgi-bin/", 5000));
        MsgBarReporter.reportPageIn("msg1", "business1");
        System.out.println("msg bar report received: " + server.await("/ysdk/report", 5000));

        File adImage = new File(sdk.getAppContext().getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(adImage)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The message bar report above also went to /ysdk/report, so the list is cleared to let
        // the loop below see only the ad's report.
        server.clear();
        new SplashAd(adImage.getPath(), "https://example.com/event").show();
        // Each of up to 50 rounds checks without waiting (timeout 0), sleeps 20 ms and advances
        // the main looper 500 ms. Up to 25 s of looper time can pass, well over the ad's
        // three-second countdown, and the loop ends at the first report.
        for (int i = 0; i < 50 && server.await("/ysdk/report", 0) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        System.out.println("splash ad shown and timed out, report received: " + server.await("/ysdk/report", 5000));

        // The listener may be called off the test thread, so the queue carries its single result
        // back to it; poll waits up to ten seconds.
        final BlockingQueue<Object> update = new LinkedBlockingQueue<Object>();
        TMAssistantSDKImpl updater = TMAssistantSDKImpl.get();
        updater.initSelfUpdate(sdk.getAppContext(), "10000", new ITMSelfUpdateListener() {
            public void onCheckNeedUpdateInfo(TMAppUpdateInfo info, int errorCode) {
                // A null info is turned into a message that carries the error code.
                update.add(info == null ? "no update, ret " + errorCode : info);
            }

            public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
            }
        }, null, null);
        updater.checkSelfUpdate();
        System.out.println("self update check: " + update.poll(10, TimeUnit.SECONDS));
        // The stub server answers /download/5000 with 5000 bytes.
        String url = ConfigReader.getString("YSDK_URL", "") + "/download/5000";
        System.out.println("download started, code " + updater.startDownloadTask(url, "application/octet-stream", null));
        // Waits at most 100 rounds of 50 ms, five seconds in all, for the download to finish; the
        // state and file size are printed either way.
        for (int i = 0; i < 100 && !updater.isAllDownloadFinished(); i++) {
            Thread.sleep(50);
        }
        TMAssistantDownloadTaskInfo task = updater.getDownloadTaskState(url);
        System.out.println("download state " + task.mState + ", saved file size " + new File(task.mSavePath).length());

        YsdkLoginUi loginUi = new YsdkLoginUi();
        loginUi.attachLoginUiConfig(new YsdkLoginConfig(false, new ePlatform[]{ePlatform.QQ, ePlatform.WX}, true, true, "privacy"));
        loginUi.startLogin(sdk.getActivity());
        System.out.println("login page shown: " + ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_login_phone).performClick();
        // Runs up to 500 rounds of 10 ms, about five seconds, idling the main looper until the
        // newest dialog is an OauthConfirmDialog.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof OauthConfirmDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_oauth_confirm).performClick();
        System.out.println("phone login: " + LoginManager.getInstance().getLoginRet());

        FloatIconManager icon = FloatIconManager.getInstance();
        icon.showIconWindow(null);
        System.out.println("float icon showing: " + icon.isIconShowing());
        icon.updateMsgItem(new MsgItem("msg2", "A gift is waiting", 0));
        // The tab list is given comma-separated. The icon event sent for it is then awaited by its
        // body containing gift.
        icon.handleTabConfig("gift,news");
        System.out.println("icon event received: " + server.await("/icon/event", "gift", 5000));
        // Opens the menu on the news tab, found by its index in the tab list just handled.
        icon.refreshAfterTabClick(icon.getTabIndex("news"));
        System.out.println("float menu opened on a tab: " + icon.getTabJson());
        icon.closeAllViews();
        System.out.println("float icon removed, showing: " + FloatIconManager.getInstance().isIconShowing());

        // LinkedHashMap keeps insertion order for the entries handed to zip. The new version keeps
        // classes.dex, changes level.txt and adds boss.txt.
        Map<String, String> oldVersion = new LinkedHashMap<String, String>();
        oldVersion.put("classes.dex", "game code");
        oldVersion.put("assets/level.txt", "level one");
        Map<String, String> newVersion = new LinkedHashMap<String, String>(oldVersion);
        newVersion.put("assets/level.txt", "level two");
        newVersion.put("assets/boss.txt", "a new boss");
        byte[] oldZip = ApkPatchTaskTest.zip(oldVersion);
        byte[] newZip = ApkPatchTaskTest.zip(newVersion);
        File cache = sdk.getAppContext().getCacheDir();
        File oldApk = new File(cache, "game-1.apk");
        File patchFile = new File(cache, "game-1-2.patch");
        File newApk = new File(cache, "game-2.apk");
        Files.write(oldApk.toPath(), oldZip);
        // The patch file is built by ApkPatchTaskTest.patch from both archives, so the patched
        // result can be compared with newZip byte for byte below.
        Files.write(patchFile.toPath(), ApkPatchTaskTest.patch(oldZip, newZip, 61680, 1));
        TaskInfo patchTask = new TaskInfo("example", oldApk.getPath(), patchFile.getPath(), newApk.getPath(), (short) 32);
        // call runs the patch on this thread and returns its status. The callback prints each
        // state change, and ProgressStore is given the app context.
        int status = new ApkPatchTask(patchTask, new PatchCallback() {
            public void onApkPatchState(TaskInfo taskInfo, int state, int errorCode, String errMsg) {
                System.out.println("patch state " + state + " error " + errorCode);
            }

            public void onApkPatchProcess(TaskInfo taskInfo, int entryIndex, int entryCount) {
            }
        }, new ProgressStore(sdk.getAppContext())).call();
        List<String> names = new ArrayList<String>();
        // Lists the entries of the produced APK, and the print below compares its bytes with
        // newZip.
        try (ZipFile zip = new ZipFile(newApk)) {
            zip.stream().forEach(entry -> names.add(entry.getName()));
        }
        System.out.println("patch status " + status + ", new apk entries " + names
                + ", equal to the new version: " + Arrays.equals(newZip, Files.readAllBytes(newApk.toPath())));

        // The cloud-game host hands in its free login and the billing plug-in's pay result as pipe events.
        System.out.println("before pipe events: cloud env " + EnvConfig.getInstance().isCloudEnv());
        // Event 16 carries the free login as JSON plus a cloud session type and id. The prints
        // around it show EnvConfig's cloud flag and login platforms, and SessionStore's session
        // id, before and after the event.
        Map<String, String> freeLogin = new HashMap<String, String>();
        freeLogin.put("loginInfo", "{\"guid\":\"host-guid\",\"loginMode\":12}");
        freeLogin.put("sessionType", "cloud");
        freeLogin.put("sessionId", "session-1");
        PipeEventHandler.dispatchEvent(16, freeLogin);
        System.out.println("pipe event 16: cloud env " + EnvConfig.getInstance().isCloudEnv() + ", login platforms "
                + EnvConfig.getInstance().getSupportLoginPlatforms() + ", session " + SessionStore.getSessionId());
        // The listener is set before event 302 is dispatched, so the pay result can reach it.
        PayCallbackManager.getInstance().setListener((success, error, bill) ->
                System.out.println("pipe event 302: pay callback success " + success + ", bill " + bill));
        Map<String, String> payResult = new HashMap<String, String>();
        payResult.put("ret", "0");
        payResult.put("billno", "bill-1");
        PipeEventHandler.dispatchEvent(302, payResult);
    }
}
