package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * Looks resource ids up by name in the plug-in context's package; 0 when there is none.
 */
public class ResourceUtils {

    private static int getId(String name, String type) {
        Context context = YSDKManager.getInstance().getPluginContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }
}
