/*
 * Forwards tagged log lines at four levels straight to Logger. It also renders a throwable's stack
 * trace as a string, which the zip tasks append to their error messages.
 */
package com.tencent.ysdk.shell;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging for the patcher, and the stack trace of a throwable as text.
 */
public class ThrowableUtil {

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static String getStackTraceString(Throwable t) {
        // A null throwable gives an empty string, so callers can append the result without
        // checking for null.
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
