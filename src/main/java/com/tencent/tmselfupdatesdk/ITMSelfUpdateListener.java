package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

public interface ITMSelfUpdateListener {
    /** info is null when there is no update or the check failed (errorCode not 0). */
    void onCheckNeedUpdateInfo(TMAppUpdateInfo info, int errorCode);

    void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);
}
