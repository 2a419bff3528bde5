/*
 * Builds a UI statistics event from a name, a result code, a message and a params map of fixed
 * keys plus extras, then passes it to ExceptionReporter stamped with the send time.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * UI statistics: an event with its action, module and scene, sent through ExceptionReporter.
 */
public class StatReporter {

    /**
     * Only name, code and message are fields; scene, status, event_id, action and module all go
     * into params, which is sent with the event.
     */
    public static class EventBuilder {
        private String eventName = "";
        private int resultCode = 0;
        private String message = "";
        private final Map<String, String> params = new HashMap<String, String>();

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setScene(ReportScene scene) {
            params.put("scene", scene.name());
        }

        public void setStatus(String status) {
            params.put("status", status);
        }

        public void setEventId(String eventId) {
            params.put("event_id", eventId);
        }

        public void setAction(ReportAction action) {
            params.put("action", action.name());
        }

        public void setModule(String module) {
            params.put("module", module);
        }

        public void setExtras(Map<String, String> extras) {
            // putAll runs after any fixed key already set, so an extra with the same key, such as
            // "module", overwrites it.
            params.putAll(extras);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void report(String event, int ret, String msg, Map params, ReportAction action, String module) {
        EventBuilder builder = new EventBuilder();
        builder.setEventName(event);
        builder.setResultCode(ret);
        builder.setMessage(msg);
        // A null action throws here, since setAction calls name() on it; Click, for example, is
        // stored as "Click".
        builder.setAction(action);
        builder.setModule(module);
        if (params != null) {
            builder.setExtras(params);
        }
        reportEvent(builder);
    }

    public static void reportEvent(EventBuilder builder) {
        // The timestamp is taken at send time.
        ExceptionReporter.report(builder.eventName, builder.resultCode, builder.message, builder.params,
                System.currentTimeMillis(), true);
    }
}
