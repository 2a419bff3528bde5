package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Event and exception reports. Every overload fills in the rest and ends in the fullest one.
 */
public class ExceptionReporter {

    public static void report(String event, Throwable t) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exception", ThrowableUtil.getStackTraceString(t));
        report(event == null ? "YSDK_Exception" : event, -1, String.valueOf(t), params, System.currentTimeMillis(), true);
    }

    public static void report(String event, int ret, String msg, Map<String, String> params, long time, boolean isRealTime) {
        report(event, ret, msg, params, time, isRealTime, ReportType.Default, "");
    }

    public static void report(String event, int ret, String msg, Map<String, String> params, long time, boolean isRealTime,
                              ReportType type, String extra) {
        report(event, ret, msg, 0, "", params, time, isRealTime, type, extra);
    }

    public static void report(String event, int ret, String msg, int platform, String openId, Map<String, String> params,
                              long time, boolean isRealTime) {
        report(event, ret, msg, platform, openId, params, time, isRealTime, ReportType.Default, "");
    }

    public static void report(String event, int ret, String msg, int platform, String openId, Map<String, String> params,
                              long time, boolean isRealTime, ReportType type, String extra) {
        Logger.info("YSDK_REPORT", event + " ret=" + ret + " msg=" + msg + " platform=" + platform + " params=" + params);
    }
}
