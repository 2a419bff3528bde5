/*
 * Checks the update server for a newer apk of this app or of other packages, and starts those
 * updates either by downloading through TMSDKDownload or by handing the package to TMYYBDownload.
 * initSelfUpdate must run first: it sets the application context that version lookups, installs
 * and the download folder use. A check runs requestUpdates in a TaskExecutor job and stores its
 * result, in selfUpdateInfo for this app or in appUpdates per package, which the start and pause
 * methods then read. Each successful check also refreshes yybApkUrl, which the methods for the app
 * store's apk use.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.GlobalManager;
import com.tencent.tmassistantbase.module.entry.ISelfUpdateInterface;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.stubs.YybAppStore;

import net.RequestContext;
import net.ReportTask;
import net.ResponseHandler;
import net.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The self-update module. Update checks go to the update server's /selfupdate/check (on the
 * YSDK_URL host) with the package names and version codes; its answer lists the apps that have a
 * newer apk, and the url of the app store's apk. Apks download through TMSDKDownload, or are handed
 * to the app store when it is installed.
 */
public class TMSelfUpdate implements ISelfUpdateInterface {

    /** startSelfUpdate's answers. */
    public static final int START_OK = 0;
    /**
     * Also 1, the same value as TMSDKDownload.START_URL_INVALID, so a 1 from startSelfUpdate can
     * mean either.
     */
    public static final int START_NO_UPDATE = 1;
    /** checkYYBInstallState's answers. */
    public static final int YYB_INSTALLED = 0;
    public static final int YYB_NOT_INSTALLED = 1;
    /**
     * The app store's apk has finished downloading but the store is not installed.
     */
    public static final int YYB_DOWNLOADED = 2;

    private static final String TAG = "TMSelfUpdate";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static volatile TMSelfUpdate instance;

    /**
     * Null until initSelfUpdate; checks, version lookups and installs read it.
     */
    private Context context;
    private String channelId = "";
    private ITMSelfUpdateListener selfUpdateListener;
    private YYBDownloadListener yybDownloadListener;
    private final CopyOnWriteArrayList<ITMAppUpdateListener> appUpdateListeners = new CopyOnWriteArrayList<ITMAppUpdateListener>();
    /**
     * Package name to the latest update that checkAppUpdate found for it; guarded by its own
     * monitor because checks write it from TaskExecutor jobs.
     */
    private final Map<String, TMAppUpdateInfo> appUpdates = new HashMap<String, TMAppUpdateInfo>();
    /**
     * Written by each checkSelfUpdate, and null when the last check found nothing or failed; read
     * by startSelfUpdate and by the download listener.
     */
    private volatile TMAppUpdateInfo selfUpdateInfo;
    /**
     * The app store's apk url from the latest successful check of any kind; while it is empty,
     * pre-download, cancel and install of that apk do nothing.
     */
    private volatile String yybApkUrl = "";
    /** Registered once: tells the self-update listener of its download's state changes. */
    private final IDownloadStateListener selfDownloadListener = new IDownloadStateListener() {
        @Override
        public void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg) {
            // Read once so the url test and the call use the same info even if a check replaces it
            // meanwhile; other downloads' urls are ignored, and after destroy clears the listener
            // nothing is sent.
            TMAppUpdateInfo info = selfUpdateInfo;
            if (info != null && url.equals(info.apkUrl) && selfUpdateListener != null) {
                selfUpdateListener.onDownloadAppStateChanged(state, errorCode, errorMsg);
            }
        }

        // Progress is not passed on, because ITMSelfUpdateListener has no progress callback.
        @Override
        public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
        }
    };

    public static TMSelfUpdate get() {
        if (instance == null) {
            synchronized (TMSelfUpdate.class) {
                if (instance == null) {
                    instance = new TMSelfUpdate();
                }
            }
        }
        return instance;
    }

    private TMSelfUpdate() {
    }

    public int initSelfUpdate(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener,
                              YYBDownloadListener yybDownloadListener, Bundle extras) {
        // Keeps the application context; TMSDKDownload.initDownloader puts it in GlobalUtil for
        // the download folder and the Wi-Fi check.
        this.context = context.getApplicationContext();
        // A null channel id is sent as an empty string.
        this.channelId = channelId == null ? "" : channelId;
        this.selfUpdateListener = selfUpdateListener;
        this.yybDownloadListener = yybDownloadListener;
        TMSDKDownload.get().initDownloader(this.context);
        return 0;
    }

    /**
     * As initSelfUpdate, with the module's log switched on.
     */
    public int initSelfUpdateDebug(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener,
                                   YYBDownloadListener yybDownloadListener, Bundle extras) {
        GlobalManager.self().switchLog(true);
        return initSelfUpdate(context, channelId, selfUpdateListener, yybDownloadListener, extras);
    }

    private int versionCode(String packageName) {
        try {
            // A package that is not installed gives 0, so the server sees it at version 0.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Asks the update server about the packages; returns its updates, or null with errorCode[0]
     * set when it could not be asked.
     */
    private List<TMAppUpdateInfo> requestUpdates(List<String> packageNames, final int[] errorCode) {
        // For example, package a.b at version 5 and an uninstalled c.d give a.b:5,c.d:0.
        StringBuilder versions = new StringBuilder();
        for (String name : packageNames) {
            versions.append(versions.length() == 0 ? "" : ",").append(name).append(':').append(versionCode(name));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("packages", versions.toString());
        params.put("channelId", channelId);
        params.put("serverType", String.valueOf(GlobalManager.self().getServerType()));
        RequestContext request = new RequestContext();
        request.url = "/selfupdate/check";
        // One-element arrays let the anonymous callbacks pass back the reply and the error code;
        // reply is read right after run() returns, so only an answer delivered during run()
        // counts.
        final byte[][] reply = new byte[1][];
        new ReportTask(new Session(), request, params, "") {
            public void onStart(ResponseHandler handler) {
            }

            public void onResponse(byte[] response, ResponseHandler handler) {
                reply[0] = response;
            }

            public void onProgress(byte[] response, int count, long index, ResponseHandler handler) {
            }

            public void onFailure(ResponseHandler handler) {
                // A failure leaves reply null, so the method returns null with the handler's
                // status code.
                errorCode[0] = handler.statusCode;
            }
        }.run();
        // If neither callback fired, null is returned while errorCode keeps the caller's value.
        if (reply[0] == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(reply[0], "UTF-8"));
            // A reply without ret counts as -1.
            errorCode[0] = json.optInt("ret", -1);
            if (errorCode[0] != 0) {
                return null;
            }
            // The previous url is kept when the reply has none.
            yybApkUrl = json.optString("yybApkUrl", yybApkUrl);
            List<TMAppUpdateInfo> updates = new ArrayList<TMAppUpdateInfo>();
            JSONArray apps = json.optJSONArray("apps");
            // A reply without apps gives an empty list, which means no updates.
            for (int i = 0; apps != null && i < apps.length(); i++) {
                updates.add(TMAppUpdateInfo.fromJson(apps.getJSONObject(i)));
            }
            return updates;
        } catch (Exception e) {
            // Bad text encoding, malformed JSON or a failing TMAppUpdateInfo.fromJson all end here
            // as -1.
            errorCode[0] = -1;
            return null;
        }
    }

    /**
     * Tells the self-update listener, off the calling thread, the update found (null for none).
     */
    public void checkSelfUpdate() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int[] errorCode = {0};
                List<String> names = new ArrayList<String>();
                names.add(context.getPackageName());
                List<TMAppUpdateInfo> updates = requestUpdates(names, errorCode);
                // Only the first update is kept; a failed check also clears the stored info, so
                // startSelfUpdate then answers START_NO_UPDATE.
                selfUpdateInfo = updates == null || updates.isEmpty() ? null : updates.get(0);
                TMLog.i(TAG, "checkSelfUpdate " + selfUpdateInfo + " ret=" + errorCode[0]);
                if (selfUpdateListener != null) {
                    selfUpdateListener.onCheckNeedUpdateInfo(selfUpdateInfo, errorCode[0]);
                }
            }
        });
    }

    public void checkAppUpdate(final ArrayList<String> packageNames) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int[] errorCode = {0};
                // The list is read in the job, so a change the caller makes to it after this call
                // can change what is asked.
                List<TMAppUpdateInfo> updates = requestUpdates(packageNames, errorCode);
                // Successful results are merged, and packages absent from this reply keep their
                // earlier update.
                if (updates != null) {
                    synchronized (appUpdates) {
                        for (TMAppUpdateInfo info : updates) {
                            appUpdates.put(info.packageName, info);
                        }
                    }
                }
                // Listeners hear failures too, with a null list.
                for (ITMAppUpdateListener listener : appUpdateListeners) {
                    listener.onCheckAppUpdate(updates, errorCode[0]);
                }
            }
        });
    }

    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo) {
        // Null when the update's apk download was never started or was cancelled.
        return TMSDKDownload.get().getDownloadTaskState(updateInfo.apkUrl);
    }

    private List<TMAppUpdateInfo> knownUpdates(ArrayList<String> packageNames) {
        List<TMAppUpdateInfo> found = new ArrayList<TMAppUpdateInfo>();
        synchronized (appUpdates) {
            for (String name : packageNames) {
                // Packages that no check has reported are left out, and a name given twice is
                // listed twice.
                if (appUpdates.containsKey(name)) {
                    found.add(appUpdates.get(name));
                }
            }
        }
        return found;
    }

    /**
     * Downloads the checked updates of the packages; an unchecked package is skipped.
     */
    public void startAppUpdate(ArrayList<String> packageNames) {
        for (TMAppUpdateInfo info : knownUpdates(packageNames)) {
            // The file is named after the package, so restarting a paused update resumes into the
            // same file.
            TMSDKDownload.get().startDownloadTask(info.apkUrl, APK_TYPE, info.packageName + ".apk", null);
        }
    }

    /**
     * Hands each package to the app store's detail page, to update there.
     */
    public void startAppUpdateByPkg(ArrayList<String> packageNames) {
        for (String name : packageNames) {
            TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
            param.taskPackageName = name;
            TMYYBDownload.get().startToAppDetail(context, param, true, true, 0);
        }
    }

    public void pauseAppUpdate(ArrayList<String> packageNames) {
        for (TMAppUpdateInfo info : knownUpdates(packageNames)) {
            TMSDKDownload.get().pauseDownloadTask(info.apkUrl);
        }
    }

    /**
     * Starts the update that checkSelfUpdate found: through the app store when asked and it is
     * installed, else by download, whose state changes go to the self-update listener.
     */
    public int startSelfUpdate(boolean useYYB) {
        final TMAppUpdateInfo info = selfUpdateInfo;
        if (info == null) {
            return START_NO_UPDATE;
        }
        // The app store path answers START_OK whatever the hand-off's outcome; when the store is
        // absent, a true useYYB falls back to the download.
        if (useYYB && YybAppStore.isInstalled()) {
            ArrayList<String> names = new ArrayList<String>();
            names.add(info.packageName);
            startAppUpdateByPkg(names);
            return START_OK;
        }
        // addIfAbsent keeps repeated calls from registering the listener twice.
        TMSDKDownload.get().registerDownloadStateListener(selfDownloadListener);
        return TMSDKDownload.get().startDownloadTask(info.apkUrl, APK_TYPE, info.packageName + ".apk", null);
    }

    private File yybApk() {
        // Only a download that TMSDKDownload still remembers and that succeeded counts; a
        // cancelled or never-started download gives null.
        TMAssistantDownloadTaskInfo task = TextUtils.isEmpty(yybApkUrl) ? null : TMSDKDownload.get().getDownloadTaskState(yybApkUrl);
        return task != null && task.mState == TMAssistantDownloadTaskInfo.STATE_SUCCEED ? new File(task.mSavePath) : null;
    }

    public int checkYYBInstallState() {
        // An installed store is reported even when its apk was also downloaded.
        if (YybAppStore.isInstalled()) {
            return YYB_INSTALLED;
        }
        return yybApk() != null ? YYB_DOWNLOADED : YYB_NOT_INSTALLED;
    }

    public void checkYYBDownloaded() {
        if (yybDownloadListener != null) {
            yybDownloadListener.onCheckYYBState(checkYYBInstallState());
        }
    }

    /**
     * Downloads the app store's apk ahead, from the url the last check gave.
     */
    public void startPreDownloadYYB(boolean preDownload) {
        if (preDownload && !TextUtils.isEmpty(yybApkUrl) && !YybAppStore.isInstalled()) {
            // Saved as yyb.apk in the download folder; a call while that url is already
            // downloading leaves it as it is.
            TMSDKDownload.get().startDownloadTask(yybApkUrl, APK_TYPE, "yyb.apk", null);
        }
    }

    public void cancelYYBDownload() {
        if (!TextUtils.isEmpty(yybApkUrl)) {
            // Cancel also deletes the apk, so checkYYBInstallState then answers YYB_NOT_INSTALLED
            // unless the store is installed.
            TMSDKDownload.get().cancelDownloadTask(yybApkUrl);
        }
    }

    /**
     * Opens the system installer on the downloaded app-store apk, if there is one.
     */
    public void startYYBInstallIfDownloaded() {
        File apk = yybApk();
        if (apk != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
            // Needed because context is the application context, which can start an activity only
            // in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The user may have installed the app store meanwhile, so its state is told again.
     */
    public void onActivityResume() {
        checkYYBDownloaded();
    }

    public void registerAppUpdateListener(ITMAppUpdateListener listener) {
        // A listener that is already registered is not added again.
        appUpdateListeners.addIfAbsent(listener);
    }

    public void unRegisterAppUpdateListener(ITMAppUpdateListener listener) {
        appUpdateListeners.remove(listener);
    }

    @Override
    public void destroy() {
        // The listeners are dropped, but selfDownloadListener stays registered with TMSDKDownload;
        // it sends nothing because it checks selfUpdateListener for null.
        selfUpdateListener = null;
        yybDownloadListener = null;
        appUpdateListeners.clear();
    }
}
