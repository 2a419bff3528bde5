/*
 * Shows one loading dialog over the login activity that cannot be cancelled, and schedules a 30 s
 * timeout on the main looper that takes the dialog down and tells the listener passed to show.
 * Both show and hide do their work through UiUtils.runOnUiThread. hide also cancels a pending
 * timeout, so a dialog that is hidden in time never reaches its listener.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * The loading indicator over the login activity. Shown longer than 30 s, it is taken down and its
 * listener told.
 */
public class LoadingHelper {

    private static final long TIMEOUT_MILLIS = 30000L;
    private static final LoadingHelper instance = new LoadingHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private Runnable timeout;

    public static LoadingHelper getInstance() {
        return instance;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(final LoadingListener listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = YSDKManager.getInstance().getLoginActivity();
                // Without a live login activity no dialog is shown, and a call made while one is
                // already up is ignored, so the first dialog's listener and timer stay.
                if (activity == null || activity.isFinishing() || isShowing()) {
                    return;
                }
                dialog = new Dialog(activity);
                dialog.setContentView(R.layout.com_tencent_ysdk_loading);
                dialog.setCancelable(false);
                dialog.show();
                timeout = new Runnable() {
                    @Override
                    public void run() {
                        hide();
                        listener.onTimeoutDismiss();
                    }
                };
                handler.postDelayed(timeout, TIMEOUT_MILLIS);
            }
        });
    }

    public void hide() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timeout != null) {
                    // Removing the pending timeout keeps an earlier dialog's timer from dismissing
                    // a later dialog.
                    handler.removeCallbacks(timeout);
                    timeout = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
