package com.tencent.ysdk.shell;

/**
 * Receives a request's parsed reply.
 */
public interface RequestInfo<T> {
    void onResponse(T result);
}
