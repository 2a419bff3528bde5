package com.tencent.ysdk.module.user;

import android.app.Activity;

/**
 * The login logic behind a login UI.
 */
public interface IYsdkLoginPresenter {
    void attachUi(IYSDKLoginUi ui);

    /** The login page was shown (again). */
    void restartLogin(Activity activity);

    /** Logs in without the page. */
    void startLogin(Activity activity);
}
