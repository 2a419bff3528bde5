/*
 * Contract of the module that passes downloads and pages to the app store, implemented by
 * TMYYBDownload: initTMAssistantCallYYBApi stores the shared context and answers whether the store
 * is installed, and the start methods hand off a url or a package name. Registered
 * ITMAssistantCallBackListener objects hear the state of each accepted hand-off, and state queries
 * take a url or a param's package name.
 */
package com.tencent.tmassistantbase.module.entry;

import android.content.Context;

import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;

import java.util.Map;

public interface IYYBDownloadInterface extends ISDKCommonInterface {
    TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String url);

    TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct param);

    int initTMAssistantCallYYBApi(Context context);

    boolean isYYBSupportFileDownload();

    boolean isYYBSupportInstallStateCallback();

    void pauseFileDownload(String url);

    boolean registerCallYYBListener(ITMAssistantCallBackListener listener);

    boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener);

    void startDownloadFileByYYB(String url, Map params);

    void startToAppDetail(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag);

    void startToWebView(Context context, String url);

    void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall, int actionFlag);
}
