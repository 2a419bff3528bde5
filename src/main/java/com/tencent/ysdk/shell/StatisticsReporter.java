/*
 * Sends a real-time statistics event straight to ExceptionReporter, stamped with the current time,
 * without a builder.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

/**
 * Real-time statistics events, sent through ExceptionReporter.
 */
public class StatisticsReporter {

    public static void reportEvent(String event, int ret, String msg, Map<String, String> params) {
        ExceptionReporter.report(event, ret, msg, params, System.currentTimeMillis(), true);
    }
}
