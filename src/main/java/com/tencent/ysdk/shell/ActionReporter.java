package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries out the action of a clicked item: opens its url, and reports the action with the scene
 * it came from.
 */
public class ActionReporter {

    public static void handleAction(Activity activity, String actionUrl, int scene) {
        if (activity == null || TextUtils.isEmpty(actionUrl)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("scene", String.valueOf(scene));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
            StatisticsReporter.reportEvent("YSDK_ACTION", 0, actionUrl, params);
        } catch (Exception e) {
            StatisticsReporter.reportEvent("YSDK_ACTION", -1, actionUrl, params);
        }
    }
}
