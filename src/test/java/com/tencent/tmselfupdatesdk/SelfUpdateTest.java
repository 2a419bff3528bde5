package com.tencent.tmselfupdatesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;
import com.tencent.ysdk.stubs.YybAppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    private final TMAssistantSDKImpl sdk = TMAssistantSDKImpl.get();
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private String host;

    @Before
    public void setUp() throws Exception {
        YSDKManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        host = ConfigReader.getString("YSDK_URL", "");
        LocalReportServer.start(host);
        sdk.initSelfUpdate(app, "10000", new ITMSelfUpdateListener() {
            public void onCheckNeedUpdateInfo(TMAppUpdateInfo info, int errorCode) {
                events.add(info == null ? "none " + errorCode : info);
            }

            public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
                events.add(state);
            }
        }, null, null);
    }

    @After
    public void tearDown() {
        YybAppStore.installed = false;
    }

    @Test
    public void selfUpdateIsFoundAndDownloaded() throws Exception {
        sdk.checkSelfUpdate();
        TMAppUpdateInfo info = (TMAppUpdateInfo) events.poll(10, TimeUnit.SECONDS);
        assertEquals(app.getPackageName(), info.packageName);
        assertEquals(0, sdk.startSelfUpdate(true));
        Object state;
        do {
            state = events.poll(10, TimeUnit.SECONDS);
        } while (state != null && !state.equals(TMAssistantDownloadTaskInfo.STATE_SUCCEED));
        assertNotNull(state);
        assertEquals(4096, new File(sdk.getAppUpdateState(info).mSavePath).length());
    }

    @Test
    public void fileDownloadStatesAndBadUrls() throws Exception {
        sdk.initDownloader(app);
        String url = host + "/download/3000";
        assertEquals(0, sdk.startDownloadTask(url, "application/octet-stream", null));
        TMAssistantDownloadTaskInfo info = sdk.getDownloadTaskState(url);
        for (int i = 0; i < 100 && info.mState != TMAssistantDownloadTaskInfo.STATE_SUCCEED; i++) {
            Thread.sleep(50);
            info = sdk.getDownloadTaskState(url);
        }
        assertEquals(3000, info.mReceiveDataLen);
        assertEquals(3000, new File(info.mSavePath).length());
        assertTrue(sdk.isAllDownloadFinished());
        assertNull(sdk.getDownloadTaskState(host + "/download/never-started"));
        assertEquals(1, sdk.startDownloadTask("ftp://nowhere", "text/plain", null));
    }

    @Test
    public void appStoreTakesHandOffsOnlyWhenInstalled() throws Exception {
        TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
        param.taskPackageName = "com.other.game";
        assertEquals(1, sdk.checkYYBInstallState());
        sdk.startToAppDetail(app, param, true, true, 0);
        assertNull(sdk.getYYBDownloadTaskState(param));

        YybAppStore.installed = true;
        assertEquals(0, sdk.checkYYBInstallState());
        sdk.startToAppDetail(app, param, true, true, 0);
        assertEquals(1, sdk.getYYBDownloadTaskState(param).mState);
        assertTrue(YybAppStore.getHandOffs().contains("appdetail:com.other.game"));
    }
}
