/*
 * Thin static wrappers over android.util.Log; each one turns its message into text with
 * String.valueOf, so a null message is logged as the word null.
 */
package com.tencent.ysdk.shell;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void print(String msg) {
        // print always logs at info level under the fixed tag YSDK.
        Log.i("YSDK", String.valueOf(msg));
    }
}
