package com.tencent.ysdk.shell;

/**
 * Told when the loading indicator is taken down because it was shown too long.
 */
public interface LoadingListener {
    void onTimeoutDismiss();
}
