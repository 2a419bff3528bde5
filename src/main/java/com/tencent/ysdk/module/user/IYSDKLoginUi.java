/*
 * Contract for a login screen: it takes its config and a visibility callback, starts on an
 * activity, and is then restarted, shown loading, hidden or torn down.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.login.YsdkLoginConfig;

public interface IYSDKLoginUi {
    void attachLoginUiConfig(YsdkLoginConfig config);

    void setLoginUiCallback(IYsdkLoginUiCallback callback);

    void startLogin(Activity activity);

    void restartLogin();

    void showLoading();

    void hideLoading();

    void hideLoginUi();

    void dismissLoginUi();

    void onLoginUiClose();

    void onActivityDestroy();
}
