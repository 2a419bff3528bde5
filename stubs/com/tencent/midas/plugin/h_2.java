/*
 * Stand-in for the billing plug-in's window helper (outside code, not rebuilt here): lets a
 * window's content reach into the display cutout, mode 1 being short edges.
 */
package com.tencent.midas.plugin;

import android.view.WindowManager;

public class h_2 {

    public static void a(WindowManager.LayoutParams params, int cutoutMode) {
        params.layoutInDisplayCutoutMode = cutoutMode;
    }
}
