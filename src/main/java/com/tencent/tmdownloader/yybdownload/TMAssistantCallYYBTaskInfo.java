package com.tencent.tmdownloader.yybdownload;

/**
 * A hand-off's state as the app store answers it.
 */
public class TMAssistantCallYYBTaskInfo {
    public final String mUrl;
    public final int mState;

    public TMAssistantCallYYBTaskInfo(String url, int state) {
        mUrl = url;
        mState = state;
    }
}
