/*
 * Holds the tag under which float menu exceptions are logged.
 */
package com.tencent.ysdk.shell;

public class FloatLog {
    public static final String TAG = "YSDK_FLOAT";
}
