/*
 * Subclasses supply the four callbacks and call run, which does blocking network I/O on the
 * calling thread. ReportSender builds one task per url on its executor and stops at the first run
 * that returns true. The params are fixed at construction, and each run opens and closes its own
 * connection.
 */
package net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the params, form-encoded, to the session's host plus the context's path, and hands the
 * reply to the callbacks: onStart, onProgress per chunk read, then onResponse with the whole body
 * for a 2xx status, or onFailure.
 */
public abstract class ReportTask {

    private final Session session;
    private final RequestContext context;
    private final HashMap<String, String> params;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ReportTask(Session session, RequestContext context, HashMap map, String payChannel) {
        this.session = session;
        this.context = context;
        // The map is copied, so later changes to the caller's map do not reach the request. A null
        // map gives an empty body.
        this.params = map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
        // pay_channel is added only when non-empty and replaces any value for that key already in
        // the map.
        if (!TextUtils.isEmpty(payChannel)) {
            params.put("pay_channel", payChannel);
        }
    }

    public abstract void onStart(ResponseHandler responseHandler);

    public abstract void onResponse(byte[] response, ResponseHandler responseHandler);

    public abstract void onProgress(byte[] response, int count, long index, ResponseHandler responseHandler);

    public abstract void onFailure(ResponseHandler responseHandler);

    /**
     * Builds a form body from each key and value, URL-encoded as UTF-8 and joined by '&', in
     * HashMap iteration order. For example, a=x y gives "a=x+y", and a null value gives "k=".
     */
    static String encode(Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }

    /**
     * Returns whether a 2xx reply came.
     */
    public boolean run() {
        ResponseHandler handler = new ResponseHandler(session.getHost() + context.url);
        onStart(handler);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(handler.url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream finishes the body before the response code is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(params).getBytes("UTF-8"));
            }
            // The status is stored before any failure callback, so onFailure sees it. If an
            // exception comes first, it stays -1.
            handler.statusCode = connection.getResponseCode();
            if (handler.statusCode < 200 || handler.statusCode >= 300) {
                onFailure(handler);
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = connection.getInputStream()) {
                int count;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    body.write(buffer, 0, count);
                    // The index is where this chunk starts in the body; the second 4096-byte chunk
                    // gets 4096. The same buffer is reused for each chunk, so a callback that
                    // keeps the bytes must copy them.
                    onProgress(buffer, count, body.size() - count, handler);
                }
            }
            onResponse(body.toByteArray(), handler);
            return true;
        } catch (Exception e) {
            // An exception from any step, including one thrown by onProgress or onResponse, ends
            // here as a failure.
            onFailure(handler);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
