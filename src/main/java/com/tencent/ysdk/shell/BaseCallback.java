package com.tencent.ysdk.shell;

/**
 * Root of the SDK's callback types: a job ends with one result code.
 */
public interface BaseCallback {
    void onResult(int code);
}
