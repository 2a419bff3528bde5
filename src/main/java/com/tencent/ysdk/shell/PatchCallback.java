package com.tencent.ysdk.shell;

/**
 * Hears of a patch task's state changes and of its progress through the entries.
 */
public interface PatchCallback {
    void onApkPatchState(TaskInfo taskInfo, int status, int errorCode, String errMsg);

    void onApkPatchProcess(TaskInfo taskInfo, int entryIndex, int entryCount);
}
