/*
 * Stand-in for the billing plug-in's logger (outside code, not rebuilt here): writes to Android's log.
 */
package com.tencent.midas.comm;

import android.util.Log;

public class APLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
