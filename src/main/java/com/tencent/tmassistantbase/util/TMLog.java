package com.tencent.tmassistantbase.util;

import android.util.Log;

import com.tencent.tmassistantbase.common.GlobalManager;

/**
 * The modules' log, written only while GlobalManager's log switch is on.
 */
public class TMLog {

    public static void i(String tag, String msg) {
        if (GlobalManager.self().isLogEnabled()) {
            Log.i(tag, msg);
        }
    }
}
