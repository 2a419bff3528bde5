package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * Where the SDK runs. A cloud-game host hands in its login info through the pipe; from then on the
 * environment counts as cloud, and the login platforms it supports come from that info.
 */
public class EnvConfig {

    private static EnvConfig instance = null;
    private final SdkConfig sdkConfig = new SdkConfig();
    private CgInitInfo cgInitInfo = CgInitInfo.EMPTY;

    public static synchronized EnvConfig getInstance() {
        if (instance == null) {
            instance = new EnvConfig();
        }
        return instance;
    }

    private EnvConfig() {
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public synchronized void setLoginInfo(String loginJson) {
        cgInitInfo = CgInitInfo.fromJson(loginJson);
    }

    public synchronized boolean isCloudEnv() {
        return cgInitInfo != CgInitInfo.EMPTY;
    }

    public synchronized int getSupportLoginPlatforms() {
        return cgInitInfo.getLoginMode();
    }

    public static class SdkConfig {
        public String getChannel() {
            return YSDKManager.getInstance().getChannel();
        }
    }
}
