/*
 * Runs SDK background work on the shared TaskExecutor, and posts a single request synchronously,
 * returning its parsed JSON reply.
 */
package com.tencent.ysdk.shell;

import net.RequestContext;
import net.ReportTask;
import net.ResponseHandler;
import net.Session;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the SDK's server requests in the background.
 */
public class RequestQueue {

    private static final RequestQueue instance = new RequestQueue();

    public static RequestQueue getInstance() {
        return instance;
    }

    public void add(Runnable request) {
        TaskExecutor.getInstance().execute(request);
    }

    /**
     * Posts params to path on the YSDK_URL host; the JSON reply, or null when none came.
     */
    public static JSONObject post(String path, Map<String, String> params) {
        RequestContext request = new RequestContext();
        request.url = path;
        // A one-element array lets the anonymous callbacks hand the reply back; it stays null on
        // failure or on an unparseable reply.
        final JSONObject[] reply = new JSONObject[1];
        // params is copied into a new HashMap, so a null params throws here.
        new ReportTask(new Session(), request, new HashMap<String, String>(params), "") {
            public void onStart(ResponseHandler handler) {
            }

            public void onResponse(byte[] response, ResponseHandler handler) {
                try {
                    reply[0] = new JSONObject(new String(response, "UTF-8"));
                } catch (Exception e) {
                    Logger.error("YSDK.Request", path + " bad reply: " + e.getMessage());
                }
            }

            public void onProgress(byte[] response, int count, long index, ResponseHandler handler) {
            }

            public void onFailure(ResponseHandler handler) {
                Logger.error("YSDK.Request", path + " failed: " + handler.statusCode);
            }
        }.run();
        return reply[0];
    }
}
