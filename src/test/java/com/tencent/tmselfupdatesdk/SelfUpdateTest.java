/*
 * Robolectric tests of the self-update and download SDK against a local stub server and an
 * app-store stub. setUp initializes YSDKManager, starts the server at YSDK_URL and registers a
 * self-update listener. The listener pushes every check result and download state into a blocking
 * queue. Helpers poll task state or drain the queue so tests can assert exact state sequences. The
 * tests cover a self-update run twice, updates of two packages, a download paused by destroy and
 * resumed with a Range request, and hand-offs to the app store only when it is installed.
 */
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    private final TMAssistantSDKImpl sdk = TMAssistantSDKImpl.get();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SDK callbacks fill this queue from their own threads, while the test reads it with timeouts.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private String host;

    @Before
    public void setUp() throws Exception {
        YSDKManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        host = ConfigReader.getString("YSDK_URL", "");
        LocalReportServer.start(host);
        sdk.initSelfUpdate(app, "10000", new ITMSelfUpdateListener() {
            public void onCheckNeedUpdateInfo(TMAppUpdateInfo info, int errorCode) {
                // A null result is recorded as "none " plus the error code, so a failed check
                // shows up in the queue as a string.
                events.add(info == null ? "none " + errorCode : info);
            }

            public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
                events.add(state);
            }
        }, null, null);
    }

    @After
    public void tearDown() {
        // The installed flag is static, so it is reset here to keep the next test starting without
        // the app store.
        YybAppStore.installed = false;
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, for the task at url to reach the state. If
     * it never does, the assertion fails showing the last state seen.
     */
    private TMAssistantDownloadTaskInfo awaitState(String url, int state) throws Exception {
        TMAssistantDownloadTaskInfo info = sdk.getDownloadTaskState(url);
        for (int i = 0; i < 200 && (info == null || info.mState != state); i++) {
            Thread.sleep(25);
            info = sdk.getDownloadTaskState(url);
        }
        assertEquals(state, info.mState);
        return info;
    }

    /**
     * Collects states until SUCCEED arrives or a 10-second poll times out, which adds null and
     * ends the loop. It then waits 200 ms and drains late events, so a duplicate sent after
     * success still appears in the list.
     */
    private List<Object> statesUntilSucceed() throws Exception {
        List<Object> states = new ArrayList<Object>();
        Object state;
        do {
            state = events.poll(10, TimeUnit.SECONDS);
            states.add(state);
        } while (state != null && !state.equals(TMAssistantDownloadTaskInfo.STATE_SUCCEED));
        Thread.sleep(200);
        events.drainTo(states);
        return states;
    }

    @Test
    public void selfUpdateIsFoundAndEachStartTellsEachStateOnce() throws Exception {
        sdk.checkSelfUpdate();
        TMAppUpdateInfo info = (TMAppUpdateInfo) events.poll(10, TimeUnit.SECONDS);
        assertEquals(app.getPackageName(), info.packageName);
        // Each start must report DOWNLOADING and then SUCCEED exactly once, with nothing repeated.
        List<Object> once = Arrays.asList(TMAssistantDownloadTaskInfo.STATE_DOWNLOADING, TMAssistantDownloadTaskInfo.STATE_SUCCEED);
        assertEquals(0, sdk.startSelfUpdate(true));
        assertEquals(once, statesUntilSucceed());
        // A second start after success must again give the same two states, not none and not a
        // double set.
        assertEquals(0, sdk.startSelfUpdate(true));
        assertEquals(once, statesUntilSucceed());
        // The saved self-update file must hold the 4096 bytes the stub serves.
        assertEquals(4096, new File(sdk.getAppUpdateState(info).mSavePath).length());
    }

    @Test
    public void appUpdatesOfTwoPackagesDownloadEach() throws Exception {
        sdk.registerAppUpdateListener(new ITMAppUpdateListener() {
            public void onCheckAppUpdate(List<TMAppUpdateInfo> updates, int errorCode) {
                events.add(updates);
            }
        });
        ArrayList<String> names = new ArrayList<String>(Arrays.asList("com.game.one", "com.game.two"));
        sdk.checkAppUpdate(names);
        // The listener registered above puts the whole update list into the queue as one event.
        List<?> updates = (List<?>) events.poll(10, TimeUnit.SECONDS);
        sdk.startAppUpdate(names);
        for (Object update : updates) {
            TMAppUpdateInfo info = (TMAppUpdateInfo) update;
            TMAssistantDownloadTaskInfo task = awaitState(info.apkUrl, TMAssistantDownloadTaskInfo.STATE_SUCCEED);
            // Each package's update is saved under a file named after the package, so the two
            // downloads do not overwrite each other.
            assertEquals(info.packageName + ".apk", new File(sdk.getAppUpdateState(info).mSavePath).getName());
            assertEquals(4096, new File(task.mSavePath).length());
        }
    }

    @Test
    public void destroyPausesAndOnlyAPausedDownloadResumes() throws Exception {
        sdk.initDownloader(app);
        LocalReportServer server = LocalReportServer.start(host);
        // The test expects 300000 bytes at this url, where byte i equals i % 251.
        String url = host + "/download/300000";
        final AtomicBoolean destroyed = new AtomicBoolean();
        sdk.registerDownloadStateListener(new IDownloadStateListener() {
            public void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg) {
            }

            public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
                // getAndSet ensures destroy runs only on the first progress callback, even if more
                // callbacks follow.
                if (!destroyed.getAndSet(true)) {
                    sdk.destroy();
                }
            }
        });
        assertEquals(0, sdk.startDownloadTask(url, "application/octet-stream", "game.bin", null));
        // destroy must leave the task paused with a partial file on disk rather than failed or
        // deleted.
        File file = new File(awaitState(url, TMAssistantDownloadTaskInfo.STATE_PAUSED).mSavePath);
        // A paused task counts as finished for isAllDownloadFinished.
        assertTrue(sdk.isAllDownloadFinished());
        long had = file.length();
        // Clearing the server lets the await below see the resume request, not the first one.
        server.clear();
        assertEquals(0, sdk.startDownloadTask(url, "application/octet-stream", "game.bin", null));
        awaitState(url, TMAssistantDownloadTaskInfo.STATE_SUCCEED);
        // Resuming must ask for the bytes after those already saved. For example, 65536 bytes on
        // disk gives "bytes=65536-".
        assertEquals("bytes=" + had + "-", server.await("/download/", 5000).range);
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals(300000, data.length);
        // Every byte is checked against i % 251, so a wrong offset where the two parts join would
        // fail here.
        for (int i = 0; i < data.length; i++) {
            assertEquals((byte) (i % 251), data[i]);
        }

        String newer = host + "/download/3000";
        // A new url with the same file name must replace the earlier file, which the 3000-byte
        // length confirms.
        assertEquals(0, sdk.startDownloadTask(newer, "application/octet-stream", "game.bin", null));
        awaitState(newer, TMAssistantDownloadTaskInfo.STATE_SUCCEED);
        assertEquals(3000, file.length());
        // A url that was never started has no task state.
        assertNull(sdk.getDownloadTaskState(host + "/download/never-started"));
        // An unsupported scheme must be refused with 1 rather than starting a task.
        assertEquals(1, sdk.startDownloadTask("ftp://nowhere", "text/plain", null));
    }

    @Test
    public void appStoreTakesHandOffsOnlyWhenInstalled() throws Exception {
        TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
        param.taskPackageName = "com.other.game";
        // checkYYBInstallState gives 1 while the stub store is not installed and 0 once it is.
        assertEquals(1, sdk.checkYYBInstallState());
        sdk.startToAppDetail(app, param, true, true, 0);
        // Without the store installed, a hand-off records no task for the package.
        assertNull(sdk.getYYBDownloadTaskState(param));

        YybAppStore.installed = true;
        assertEquals(0, sdk.checkYYBInstallState());
        sdk.startToAppDetail(app, param, true, true, 0);
        // Once the store is installed, the same hand-off records a task for the package.
        assertEquals(1, sdk.getYYBDownloadTaskState(param).mState);
        // The stub records the hand-off as "appdetail:" followed by the package name.
        assertTrue(YybAppStore.getHandOffs().contains("appdetail:com.other.game"));
    }
}
