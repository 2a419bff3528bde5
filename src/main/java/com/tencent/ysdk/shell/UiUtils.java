/*
 * Moves UI work onto the main thread. runOnUiThread runs a runnable inline when the caller is
 * already on the main thread and otherwise queues it. showDialog goes through it and logs any
 * exception from show instead of letting it escape.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class UiUtils {

    /**
     * The handler is built when the class loads and is bound to the main looper whichever thread
     * loads it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void showDialog(final Dialog dialog) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    Logger.logException("YSDK_UI", e);
                }
            }
        });
    }
}
