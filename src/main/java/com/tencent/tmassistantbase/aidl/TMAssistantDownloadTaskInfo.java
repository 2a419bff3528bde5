/*
 * Immutable snapshot of one download that TMSDKDownload builds from a task on each state query;
 * mState holds one of the five STATE_ constants.
 */
package com.tencent.tmassistantbase.aidl;

/**
 * A download's state as the download module reports it.
 */
public class TMAssistantDownloadTaskInfo {

    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_SUCCEED = 4;
    public static final int STATE_FAILED = 5;

    public final String mUrl;
    public final String mSavePath;
    public final int mState;
    public final long mReceiveDataLen;
    /**
     * mTotalDataLen is -1 while the server has given no length, and becomes the received count
     * once the download succeeds.
     */
    public final long mTotalDataLen;
    public final String mContentType;

    public TMAssistantDownloadTaskInfo(String url, String savePath, int state, long receiveDataLen, long totalDataLen,
                                       String contentType) {
        mUrl = url;
        mSavePath = savePath;
        mState = state;
        mReceiveDataLen = receiveDataLen;
        mTotalDataLen = totalDataLen;
        mContentType = contentType;
    }
}
