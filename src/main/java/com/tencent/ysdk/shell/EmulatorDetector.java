package com.tencent.ysdk.shell;

import android.text.TextUtils;

/**
 * The emulators set a system property of their own.
 */
public class EmulatorDetector {

    public static boolean isSyzsEmu() {
        return !TextUtils.isEmpty(SystemProps.get("ro.syzs.emu.version"));
    }

    public static boolean isYybEmu() {
        return !TextUtils.isEmpty(SystemProps.get("ro.yyb.emu.version"));
    }
}
