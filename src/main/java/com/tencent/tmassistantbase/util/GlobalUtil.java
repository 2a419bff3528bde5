package com.tencent.tmassistantbase.util;

import android.content.Context;

/**
 * The application context that the self-update and download modules share.
 */
public class GlobalUtil {

    private static final GlobalUtil instance = new GlobalUtil();
    private Context context;

    public static GlobalUtil getInstance() {
        return instance;
    }

    public synchronized void setContext(Context context) {
        this.context = context;
    }

    public synchronized Context getContext() {
        return context;
    }
}
