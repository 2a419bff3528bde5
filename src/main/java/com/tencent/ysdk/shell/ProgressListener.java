package com.tencent.ysdk.shell;

/**
 * Hears from the inflate and deflate tasks: how many are done, or the first error.
 */
public interface ProgressListener {
    void onInflated(int entryCount);

    void onDeflated(int entryCount);

    void onError(int errCode, String errMsg);
}
