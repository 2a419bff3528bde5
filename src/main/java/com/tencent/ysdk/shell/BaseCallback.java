package com.tencent.ysdk.shell;

/**
 * Root of the SDK's callback types.
 */
public interface BaseCallback {
}
