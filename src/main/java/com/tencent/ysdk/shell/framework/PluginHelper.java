package com.tencent.ysdk.shell.framework;

/**
 * Tracks whether the host game is in front; YSDKManager.init marks it so.
 */
public class PluginHelper {

    private static volatile boolean foreground = false;

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }
}
