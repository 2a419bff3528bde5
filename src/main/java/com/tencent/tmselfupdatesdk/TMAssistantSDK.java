/*
 * Declares the entry points a game calls, with no state or code of its own; the methods carry the
 * same names and parameters as those of TMSelfUpdate, ISDKDownloadInterface and
 * IYYBDownloadInterface. In those modules initSelfUpdate, initDownloader or
 * initTMAssistantCallYYBApi stores the context that the rest need, so one of them comes first. The
 * results of checks arrive through registered listeners rather than as return values.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The facade a game calls for its own update, other apps' updates, downloads and hand-offs to the
 * app store.
 */
public abstract class TMAssistantSDK {
    /**
     * Several methods declare Exception although the module methods of the same name declare none,
     * so callers of this class must handle it.
     */
    public abstract void cancelDownloadTask(String url) throws Exception;

    public abstract void cancelYYBDownload();

    public abstract void checkAppUpdate(ArrayList<String> packageNames);

    /**
     * TMSelfUpdate's checkSelfUpdate answers through ITMSelfUpdateListener.onCheckNeedUpdateInfo
     * from a TaskExecutor job, not by a return value.
     */
    public abstract void checkSelfUpdate();

    public abstract void checkYYBDownloaded();

    /**
     * In TMSelfUpdate the answer is YYB_INSTALLED (0), YYB_NOT_INSTALLED (1) or YYB_DOWNLOADED
     * (2), and an installed store takes precedence.
     */
    public abstract int checkYYBInstallState() throws Exception;

    public abstract void destroy();

    public abstract TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo updateInfo);

    public abstract int getDownloadServiceVersion();

    public abstract TMAssistantDownloadTaskInfo getDownloadTaskState(String url) throws Exception;

    public abstract TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String url);

    public abstract TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct param) throws Exception;

    public abstract void initDownloader(Context context);

    /**
     * TMSelfUpdate's version stores the application context, the channel id and both listeners,
     * initializes TMSDKDownload, and always answers 0.
     */
    public abstract int initSelfUpdate(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle extras) throws Exception;

    /**
     * In TMSelfUpdate this is initSelfUpdate with logging switched on first.
     */
    public abstract int initSelfUpdateDebug(Context context, String channelId, ITMSelfUpdateListener selfUpdateListener, YYBDownloadListener yybDownloadListener, Bundle extras) throws Exception;

    public abstract int initTMAssistantCallYYBApi(Context context);

    public abstract boolean isAllDownloadFinished() throws Exception;

    public abstract boolean isYYBSupportFileDownload();

    public abstract boolean isYYBSupportInstallStateCallback();

    /**
     * TMSelfUpdate's version reports the app store's install state to the YYBDownloadListener
     * again.
     */
    public abstract void onActivityResume();

    public abstract void pauseAppUpdate(ArrayList<String> packageNames);

    public abstract void pauseDownloadTask(String url) throws Exception;

    public abstract void pauseFileDownload(String url);

    public abstract void registerAppUpdateListener(ITMAppUpdateListener listener);

    public abstract boolean registerCallYYBListener(ITMAssistantCallBackListener listener);

    public abstract boolean registerDownloadStateListener(IDownloadStateListener listener);

    /**
     * TMSDKDownload ignores values below 1.
     */
    public abstract void setDownloadSDKMaxTaskNum(int maxTaskNum) throws Exception;

    public abstract void setDownloadSDKWifiOnly(boolean wifiOnly) throws Exception;

    public abstract void startAppUpdate(ArrayList<String> packageNames);

    public abstract void startAppUpdateByPkg(ArrayList<String> packageNames);

    public abstract void startDownloadFileByYYB(String url, Map params);

    public abstract void startPreDownloadYYB(boolean preDownload);

    /**
     * TMSelfUpdate answers START_NO_UPDATE (1) when the last check found nothing; otherwise it
     * returns TMSDKDownload's start code, where 1 means an invalid url instead.
     */
    public abstract int startSelfUpdate(boolean useYYB) throws Exception;

    /**
     * TMSDKDownload's answers are START_OK 0, START_URL_INVALID 1 and START_NOT_WIFI 2; a url that
     * is already downloading also gets 0.
     */
    public abstract int startDownloadTask(String url, int taskType, String contentType, String fileName, Map headers, Bundle extras) throws Exception;

    public abstract int startDownloadTask(String url, String contentType, Bundle extras) throws Exception;

    public abstract int startDownloadTask(String url, String contentType, String fileName, Bundle extras) throws Exception;

    public abstract int startDownloadTask(String url, String contentType, Map headers, Bundle extras) throws Exception;

    public abstract void startToAppDetail(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag) throws Exception;

    public abstract void startToWebView(Context context, String url) throws Exception;

    public abstract void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag) throws Exception;

    public abstract void startYYBInstallIfDownloaded();

    public abstract void switchEnvironment(int serverType);

    public abstract void switchLog(boolean enable);

    public abstract void unRegisterAppUpdateListener(ITMAppUpdateListener listener);

    public abstract boolean unRegisterDownloadTaskListener(IDownloadStateListener listener);

    public abstract boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener);

}
