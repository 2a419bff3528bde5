/*
 * Stand-in for the SDK's report servers (outside servers, not rebuilt here): a local HTTP server on
 * the port of the YSDK_URL setting. It records every request, so the example and the tests can read
 * back what was sent. It answers GET /download/N[/name] with N bytes, byte K being K % 251 (from a
 * "Range: bytes=K-" on), /selfupdate/check with a newer version of each "name:version" in its
 * packages param, each with its own /download/4096/name url, and any
 * other request with {"ret":0}. As the sign-in server it answers /login/auth with an open id made
 * from the platform, /login/gw_token_list with a new gateway token, and /login/user_check with the
 * user that the token stands for. setReply makes a path answer the given reply instead.
 */
package com.tencent.ysdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalReportServer {

    /** One received request: its path, query, body and Range header (null for none) as sent. */
    public static class Request {
        public final String path;
        public final String query;
        public final String body;
        public final String range;

        Request(String path, String query, String body, String range) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.range = range;
        }

        @Override
        public String toString() {
            return path + "?" + query + " " + body;
        }
    }

    private static LocalReportServer instance = null;
    private final List<Request> requests = new ArrayList<Request>();
    private final Map<String, String> replies = new HashMap<String, String>();
    private int gwTokens = 0;

    public synchronized void setReply(String path, String reply) {
        if (reply == null) {
            replies.remove(path);
        } else {
            replies.put(path, reply);
        }
    }

    /**
     * Starts the server once on the port of url, e.g. "http://127.0.0.1:18765".
     */
    public static synchronized LocalReportServer start(String url) throws IOException {
        if (instance == null) {
            LocalReportServer server = new LocalReportServer();
            URI uri = URI.create(url);
            HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            http.createContext("/", server::handle);
            http.start();
            instance = server;
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        URI uri = exchange.getRequestURI();
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            requests.add(new Request(uri.getPath(), uri.getRawQuery(), body.toString("UTF-8"), range));
            notifyAll();
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String param : body.toString("UTF-8").split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(param.substring(0, eq), "UTF-8"), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
            }
        }
        String base = "http://" + exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        byte[] reply = "{\"ret\":0}".getBytes("UTF-8");
        int status = 200;
        if (uri.getPath().startsWith("/download/")) {
            int size = Integer.parseInt(uri.getPath().substring("/download/".length()).replaceAll("\\D.*", ""));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            reply = new byte[Math.max(0, size - from)];
            for (int i = 0; i < reply.length; i++) {
                reply[i] = (byte) ((from + i) % 251);
            }
            status = range == null ? 200 : 206;
        } else if (uri.getPath().equals("/selfupdate/check")) {
            StringBuilder apps = new StringBuilder();
            for (String app : form.containsKey("packages") ? form.get("packages").split(",") : new String[0]) {
                String[] nameVersion = app.split(":");
                if (nameVersion.length < 2) {
                    continue;
                }
                apps.append(apps.length() == 0 ? "" : ",").append("{\"packageName\":\"").append(nameVersion[0])
                        .append("\",\"versionCode\":").append(Integer.parseInt(nameVersion[1]) + 1)
                        .append(",\"apkUrl\":\"").append(base).append("/download/4096/").append(nameVersion[0])
                        .append("\",\"fileSize\":4096}");
            }
            reply = ("{\"ret\":0,\"yybApkUrl\":\"" + base + "/download/1024\",\"apps\":[" + apps + "]}").getBytes("UTF-8");
        }
        String path = uri.getPath();
        synchronized (this) {
            if (path.equals("/login/auth")) {
                reply = ("{\"ret\":0,\"openid\":\"openid_" + form.get("platform") + "\",\"accessToken\":\"at_" + form.get("platform") + "\"}").getBytes("UTF-8");
            } else if (path.equals("/login/gw_token_list")) {
                gwTokens++;
                reply = ("{\"ret\":0,\"gwToken\":\"gw_" + gwTokens + "\",\"tokenList\":[\"cm_" + gwTokens + "\",\"ct_" + gwTokens + "\"]}").getBytes("UTF-8");
            } else if (path.equals("/login/user_check")) {
                reply = ("{\"ret\":0,\"openid\":\"phone_" + form.get("token") + "\",\"accessToken\":\"at_" + form.get("requestId") + "\",\"phone\":\"138****0000\"}").getBytes("UTF-8");
            }
            if (replies.containsKey(path)) {
                reply = replies.get(path).getBytes("UTF-8");
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public synchronized void clear() {
        requests.clear();
    }

    /**
     * Waits up to timeoutMillis for a request whose path starts with pathPrefix; null if none came.
     */
    public Request await(String pathPrefix, long timeoutMillis) throws InterruptedException {
        return await(pathPrefix, "", timeoutMillis);
    }

    /**
     * As await, for a request whose body also contains bodyPart.
     */
    public synchronized Request await(String pathPrefix, String bodyPart, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Request request : requests) {
                if (request.path.startsWith(pathPrefix) && request.body.contains(bodyPart)) {
                    return request;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }
}
