/*
 * Listener that receives a success flag, an error text and a result string.
 */
package com.tencent.ysdk.shell;

public interface OnResultListener {
    void onResult(boolean isSuccess, String errorInfo, String resultContent);
}
