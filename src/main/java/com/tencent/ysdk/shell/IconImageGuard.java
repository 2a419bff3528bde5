package com.tencent.ysdk.shell;

/**
 * Whether remote icon images are blocked (YSDK_ICON_IMAGE_BLOCK=1), leaving the built-in icon.
 */
public class IconImageGuard {
    public static boolean isBlocked() {
        return "1".equals(ConfigReader.getString("YSDK_ICON_IMAGE_BLOCK", "0"));
    }
}
