/*
 * Lets the login UI report when it becomes shown or hidden.
 */
package com.tencent.ysdk.module.user;

public interface IYsdkLoginUiCallback {
    void onLoginUiVisibleChanged(boolean isShow);
}
