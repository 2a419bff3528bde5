/*
 * Logs each event under YSDK_REPORT and sends it as one EventSender request, whichever overload is
 * called. Shorter overloads fill in platform 0, open id "", type Default and extra "" before
 * reaching the ten-argument report. The Throwable overload also builds the params from the stack
 * trace.
 */
package com.tencent.ysdk.shell;

import net.ReportSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Event and exception reports. Every overload fills in the rest and ends in the fullest one.
 */
public class ExceptionReporter {

    /**
     * Used as all three report URLs of every event.
     */
    private static final String REPORT_PATH = "/ysdk/report";

    public static void report(String event, Throwable t) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("exception", ThrowableUtil.getStackTraceString(t));
        // A null event becomes YSDK_Exception. The ret is -1 and msg is the Throwable's string
        // form, and the report is marked real-time with the current time.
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
        new EventSender(event, ret, msg, platform, openId, params, time, isRealTime, type, extra).sendReport();
    }

    /**
     * One event to the report server's /ysdk/report, its params beside the event's own fields.
     */
    private static class EventSender extends ReportSender {
        EventSender(String event, int ret, String msg, int platform, String openId, Map<String, String> params,
                    long time, boolean isRealTime, ReportType type, String extra) {
            setReportUrls(REPORT_PATH, REPORT_PATH, REPORT_PATH);
            // Caller params go in first, so the event's own fields below overwrite any key of the
            // same name, except type.
            if (params != null) {
                request.params.putAll(params);
            }
            request.params.put("event", event);
            request.params.put("ret", String.valueOf(ret));
            // String.valueOf turns a null msg, openId or extra into the text "null" rather than
            // failing.
            request.params.put("msg", String.valueOf(msg));
            request.params.put("platform", String.valueOf(platform));
            request.params.put("openid", String.valueOf(openId));
            request.params.put("time", String.valueOf(time));
            request.params.put("realtime", String.valueOf(isRealTime));
            // putIfAbsent lets a caller's "type" param win over the ReportType argument.
            request.params.putIfAbsent("type", type.name());
            request.params.put("extra", String.valueOf(extra));
        }
    }
}
