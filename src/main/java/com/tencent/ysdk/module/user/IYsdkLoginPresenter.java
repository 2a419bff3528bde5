package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The login logic behind a login UI.
 */
public interface IYsdkLoginPresenter {
    void attachUi(IYSDKLoginUi ui);

    /** The login page was shown (again). */
    void restartLogin(Activity activity);

    /** Logs in without the page. */
    void startLogin(Activity activity);

    /** A platform was chosen on the page. */
    void login(ePlatform platform);

    /** The page's close button. */
    void close();
}
