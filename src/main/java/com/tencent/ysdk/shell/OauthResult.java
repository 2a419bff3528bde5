/*
 * Reads the success flag, request id and token extras of the host's OAuth broadcast into a value
 * that cannot change after parse.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

/**
 * The cloud-game host's phone OAuth answer, as its broadcast carries it.
 */
public class OauthResult {
    private final boolean success;
    private final String requestId;
    private final String token;

    private OauthResult(boolean success, String requestId, String token) {
        this.success = success;
        this.requestId = requestId;
        this.token = token;
    }

    public static OauthResult parse(Intent intent) {
        // A missing success extra reads as false and a missing requestId or token as null, so an
        // intent without these extras gives a failed result with null strings.
        return new OauthResult(intent.getBooleanExtra("success", false), intent.getStringExtra("requestId"),
                intent.getStringExtra("token"));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "OauthResult{success=" + success + ", requestId='" + requestId + "', token='" + token + "'}";
    }
}
