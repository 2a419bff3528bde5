package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.ysdk.shell.framework.YSDKManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of the host's setup; the problems found are kept for the host to read.
 */
public class ConfigCheckBase {

    private static final List<String> errors = new ArrayList<String>();

    /**
     * Runs the checks again, forgetting the problems of an earlier run.
     */
    public static synchronized List<String> checkConfig() {
        errors.clear();
        ManifestChecker.checkManifest();
        return new ArrayList<String>(errors);
    }

    protected static synchronized void reportError(String error) {
        errors.add(error);
        Logger.error("YSDK_CHECK", error);
    }

    protected static boolean isValidActivity(ActivityInfo info, String name) {
        return info != null && info.enabled && name.equals(info.name);
    }

    protected static boolean isDeclaredActivity(ActivityInfo info, String name) {
        Context context = YSDKManager.getInstance().getAppContext();
        return info != null && name.equals(info.name) && context.getPackageName().equals(info.packageName);
    }

    /**
     * True when one of this app's activities named name handles the intent.
     */
    protected static boolean canResolveIntent(Intent intent, String name) {
        Context context = YSDKManager.getInstance().getAppContext();
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo != null && name.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
