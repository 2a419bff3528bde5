package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Takes the platform chosen on the login page to LoginManager, with the loading indicator up
 * meanwhile, and closes the page once a login succeeds.
 */
public class DefaultLoginPresenter implements IYsdkLoginPresenter {

    private IYSDKLoginUi ui;

    public DefaultLoginPresenter() {
        LoginManager.addListener(new LoginListener() {
            @Override
            public void OnLoginNotify(UserLoginRet loginRet) {
                if (ui == null) {
                    return;
                }
                ui.hideLoading();
                if (loginRet.ret == 0) {
                    ui.dismissLoginUi();
                }
            }
        });
    }

    @Override
    public void attachUi(IYSDKLoginUi ui) {
        this.ui = ui;
    }

    @Override
    public void restartLogin(Activity activity) {
    }

    /**
     * Logs in again on the platform of the current login; without one the page is shown.
     */
    @Override
    public void startLogin(Activity activity) {
        UserLoginRet ret = LoginManager.getInstance().getLoginRet();
        if (ret.ret == 0 && ret.platform != 0) {
            login(ePlatform.getEnum(ret.platform));
        } else {
            ui.restartLogin();
        }
    }

    @Override
    public void login(ePlatform platform) {
        ui.showLoading();
        LoginManager.getInstance().startLogin(platform);
    }

    @Override
    public void close() {
        ui.onLoginUiClose();
    }
}
