package com.tencent.ysdk.shell;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties, which the public API hides; any failure gives "".
 */
class SystemProps {

    static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
