/*
 * Callbacks from TMSDKDownload: state changes with an error code, and byte progress per chunk.
 */
package com.tencent.tmselfupdatesdk;

public interface IDownloadStateListener {
    void onDownloadStateChanged(String url, int state, int errorCode, String errorMsg);

    void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen);
}
