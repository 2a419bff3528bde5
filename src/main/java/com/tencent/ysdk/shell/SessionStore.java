package com.tencent.ysdk.shell;

/**
 * The session that the cloud-game host handed in with its free login.
 */
public class SessionStore {

    private static volatile String sessionType = "";
    private static volatile String sessionId = "";

    public static void setSessionType(String type) {
        sessionType = type == null ? "" : type;
    }

    public static void setSessionId(String id) {
        sessionId = id == null ? "" : id;
    }

    public static String getSessionType() {
        return sessionType;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
