package com.tencent.tmassistantbase.common;

/**
 * Settings every module reads: the log switch and the server type (0 for the release servers,
 * others for test servers), which goes with each update request.
 */
public class GlobalManager {

    private static final GlobalManager instance = new GlobalManager();
    private volatile boolean logEnabled = true;
    private volatile int serverType = 0;

    public static GlobalManager self() {
        return instance;
    }

    public void switchLog(boolean enable) {
        logEnabled = enable;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setServerTypeDebugMode(int serverType) {
        this.serverType = serverType;
    }

    public int getServerType() {
        return serverType;
    }
}
