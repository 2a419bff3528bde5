package com.tencent.ysdk.shell;

import android.content.Context;

/**
 * Joins the SDK's identity and the device's into one "_"-separated key, e.g.
 * "100_TMUpdateSDK_100__NA_com.game_Pixel_35_0".
 */
public class ReportKeyBuilder {

    public String buildKey(Context context, String sdkId, String sdkName, String version, String build,
                           String network, int rootState) {
        return sdkId + "_" + sdkName + "_" + version + "_" + build + "_" + network + "_"
                + context.getPackageName() + "_" + DeviceInfo.model + "_" + DeviceInfo.sdkVersion + "_" + rootState;
    }
}
