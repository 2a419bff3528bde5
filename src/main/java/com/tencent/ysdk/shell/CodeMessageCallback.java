/*
 * Single-method listener that receives an integer code together with a message.
 */
package com.tencent.ysdk.shell;

public interface CodeMessageCallback {
    void onCode(int code, String message);
}
