/*
 * Keeps the icon's last x and y per account in the app's private ysdk_icon_location preferences,
 * each under the account id with an _x or _y suffix; for example, account abc uses abc_x and
 * abc_y.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * The icon's last position per account; 0 when none is stored.
 */
public class IconLocationStore {

    private static SharedPreferences prefs() {
        return YSDKManager.getInstance().getAppContext().getSharedPreferences("ysdk_icon_location", Context.MODE_PRIVATE);
    }

    public static void save(String openId, int x, int y) {
        // apply writes to disk in the background, but the new values are already in memory, so a
        // read made right after sees them.
        prefs().edit().putInt(openId + "_x", x).putInt(openId + "_y", y).apply();
    }

    public static int getX(String openId) {
        return prefs().getInt(openId + "_x", 0);
    }

    public static int getY(String openId) {
        return prefs().getInt(openId + "_y", 0);
    }
}
