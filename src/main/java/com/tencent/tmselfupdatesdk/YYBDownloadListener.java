package com.tencent.tmselfupdatesdk;

public interface YYBDownloadListener {
    /** installState is the app store's: see TMSelfUpdate.checkYYBInstallState. */
    void onCheckYYBState(int installState);
}
