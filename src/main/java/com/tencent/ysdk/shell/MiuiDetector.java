/*
 * Detects MIUI from system properties read through SystemProps; a device counts as MIUI when its
 * version name property is not empty.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class MiuiDetector {

    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemProps.get("ro.miui.ui.version.name"));
    }

    /**
     * The MIUI version name and code, e.g. {"V12", "10"}.
     */
    public static String[] getMiuiVersion() {
        // Each element is whatever SystemProps returns for that property.
        return new String[]{SystemProps.get("ro.miui.ui.version.name"), SystemProps.get("ro.miui.ui.version.code")};
    }
}
