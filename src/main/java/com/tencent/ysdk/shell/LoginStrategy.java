package com.tencent.ysdk.shell;

/**
 * One way to log in; it ends by calling back with its result code.
 */
public interface LoginStrategy {
    void start(LoginParams params, Callback callback);

    void start(Callback callback);
}
