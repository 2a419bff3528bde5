/*
 * Lazily created singleton that, on the first init with a non-null context, sets up display info
 * and builds a report key string once, then returns it from getUpdateSdkInfo. getVersion and
 * getUpdateState return fixed values.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

public class UpdateSdkManager {

    private static UpdateSdkManager instance = null;
    /**
     * Static, so the built key is kept across calls; it stays empty until an init succeeds.
     */
    private static String updateSdkInfo = "";
    private boolean initialized = false;

    public static synchronized UpdateSdkManager getInstance() {
        if (instance == null) {
            instance = new UpdateSdkManager();
        }
        return instance;
    }

    private UpdateSdkManager() {
    }

    public String getVersion() {
        return "";
    }

    public int getUpdateState() {
        return 0;
    }

    private boolean initUpdateSdk(Context context) {
        // A null context returns false without setting initialized, so a later call with a real
        // context still builds the key; init ignores this return value.
        if (null == context) {
            return false;
        }

        if (!initialized) {
            DeviceInfo.initDisplay(context);

            ReportKeyBuilder reportKeyBuilder = new ReportKeyBuilder();
            updateSdkInfo = reportKeyBuilder.buildKey(context, "100", "TMUpdateSDK", "100", "", "NA", DeviceInfo.rootState.ordinal());
            initialized = true;
        }

        return true;
    }

    public void init(Context context) {
        initUpdateSdk(context);
    }

    public String getUpdateSdkInfo() {
        return updateSdkInfo;
    }

}
