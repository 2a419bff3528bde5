package com.tencent.ysdk.shell;

/**
 * Tells whether the SDK was preloaded by the jiwan launcher, which the host states with
 * YSDK_PRELOADER=jiwan in ysdkconf.ini.
 */
public class SdkPreloader {

    private static final SdkPreloader instance = new SdkPreloader();

    public static SdkPreloader getInstance() {
        return instance;
    }

    public boolean isJiwan() {
        return "jiwan".equals(ConfigReader.getString("YSDK_PRELOADER", ""));
    }
}
