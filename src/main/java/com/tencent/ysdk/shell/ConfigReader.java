/*
 * Loads ysdkconf.ini from the app's assets into a Properties object on the first lookup and caches
 * it, then answers string and int lookups with the caller's defaults.
 */
package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKManager;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the host's assets/ysdkconf.ini (key=value lines) once, through YSDKManager's app context.
 */
public class ConfigReader {

    private static Properties properties = null;

    private static synchronized Properties load() {
        if (properties == null) {
            Properties loaded = new Properties();
            Context context = YSDKManager.getInstance().getAppContext();
            // Without a context nothing is cached, so a later call retries once the manager has
            // one; this call sees an empty set, so every lookup gets its default.
            if (context == null) {
                return loaded;
            }
            try (InputStream in = context.getAssets().open("ysdkconf.ini")) {
                loaded.load(in);
            } catch (Exception e) {
                Logger.error("YSDK_CONFIG", "read ysdkconf.ini fail: " + e.getMessage());
            }
            // Cached even when the read failed, so a missing or broken file is not retried and all
            // lookups fall back to defaults.
            properties = loaded;
        }
        return properties;
    }

    public static String getString(String key, String defaultValue) {
        String value = load().getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    /**
     * A missing or non-numeric value gives defaultValue.
     */
    public static int readInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
