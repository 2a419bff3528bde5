/*
 * Picks one channel label from environment checks in a fixed priority: jiwan first, then cloud
 * game, the two emulator checks, a bbg channel setting, a stored yyb_wd flag, and finally normal.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

public class ChannelResolver {

    public static String getChannelName() {
        // The first check that holds decides the label, so when several checks are true, the
        // earlier one wins.
        if (SdkPreloader.getInstance().isJiwan()) {
            return "jiwan";
        } else {
            if (EnvConfig.getInstance().isCloudEnv()) {
                return "cloudgame";
            }
            if (EmulatorDetector.isSyzsEmu()) {
                return "syzs_emu";
            }
            if (EmulatorDetector.isYybEmu()) {
                return "yyb_emu";
            }
            if (StringUtils.isBbg(EnvConfig.getInstance().getSdkConfig().getChannel())) {
                return "bbg";
            }
            if (isYybWdEnabled()) {
                return "yyb_wd";
            }
        }
        return "normal";
    }

    private static boolean isYybWdEnabled() {
        Object value = SpStore.getValue("key_yyb_wd", "");
        // A stored value of any non-String type is treated as empty and so disables yyb_wd.
        String str = value instanceof String ? (String) value : "";
        return !TextUtils.isEmpty(str) && str.equals("yyb_wd");
    }
}
