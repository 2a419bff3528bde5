package com.tencent.ysdk.shell;

import android.os.Build;
import android.text.TextUtils;

/**
 * Board and hardware names from Build, for devices without a vendor version.
 */
public class FallbackHardwareInfo {

    public static boolean isAvailable() {
        return !TextUtils.isEmpty(Build.BOARD);
    }

    public static String[] getInfo() {
        return new String[]{Build.BOARD, Build.HARDWARE};
    }
}
