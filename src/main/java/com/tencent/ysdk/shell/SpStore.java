package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * The SDK's key-value store: the shared preferences file "ysdk_sp" of the host app.
 */
public class SpStore {

    public static final String NAME = "ysdk_sp";

    /**
     * Returns the stored value of any type, or defaultValue when the key is absent or there is no
     * context yet.
     */
    public static Object getValue(String key, Object defaultValue) {
        Context context = YSDKManager.getInstance().getAppContext();
        if (context == null) {
            return defaultValue;
        }
        Object value = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : value;
    }
}
