/*
 * Contract of the HTTP download module that TMSDKDownload implements: initDownloader supplies a
 * context before tasks start, tasks are keyed by url for pause, cancel and state queries, and
 * registered IDownloadStateListener objects hear state and progress. In TMSDKDownload the three
 * shorter startDownloadTask overloads pass taskType 0 and null for the missing file name or
 * headers.
 */
package com.tencent.tmassistantbase.module.entry;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.Map;

public interface ISDKDownloadInterface extends ISDKCommonInterface {
    void cancelDownloadTask(String url);

    int getDownloadServiceVersion();

    TMAssistantDownloadTaskInfo getDownloadTaskState(String url);

    void initDownloader(Context context);

    boolean isAllDownloadFinished();

    void pauseDownloadTask(String url);

    boolean registerDownloadStateListener(IDownloadStateListener listener);

    boolean unRegisterDownloadTaskListener(IDownloadStateListener listener);

    void setDownloadSDKMaxTaskNum(int maxTaskNum);

    void setDownloadSDKWifiOnly(boolean wifiOnly);

    int startDownloadTask(String url, int taskType, String contentType, String fileName, Map headers, Bundle extras);

    int startDownloadTask(String url, String contentType, Bundle extras);

    int startDownloadTask(String url, String contentType, String fileName, Bundle extras);

    int startDownloadTask(String url, String contentType, Map headers, Bundle extras);
}
