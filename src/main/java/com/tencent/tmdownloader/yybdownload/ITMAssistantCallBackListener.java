package com.tencent.tmdownloader.yybdownload;

/**
 * Hears of the downloads handed to the app store.
 */
public interface ITMAssistantCallBackListener {
    void onDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg);
}
