/*
 * Drives the login dialog and passes UI events to a DefaultLoginPresenter created in the
 * constructor. startLogin either lets the presenter log in directly or opens the dialog through
 * restartLogin. The dialog's platform set comes from createLoginUiConfig, which combines the
 * attached YsdkLoginConfig, cloud settings and a runtime config switch. Dismissal, user cancel and
 * activity destruction all lead to dismissLoginUi. loginPending decides whether a timeout
 * dismissal logs the user out. Without attachLoginUiConfig, the dialog gets LoginUiConfig(0).
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;
import com.tencent.ysdk.module.user.IYsdkLoginUiCallback;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.PluginHelper;
import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * YSDK 登录界面
 *
 */
public class YsdkLoginUi implements IYSDKLoginUi, LoadingListener {

    /**
     * Null whenever no dialog is open; dismissLoginUi clears it.
     */
    private LoginDialog loginDialog;
    private IYsdkLoginUiCallback uiCallback;
    private YsdkLoginConfig loginConfig;
    private IYsdkLoginPresenter loginPresenter;
    /**
     * Starts true and becomes false after a successful login, activity destruction or a timeout
     * logout; after that, onTimeoutDismiss does nothing.
     */
    private boolean loginPending = true;

    public YsdkLoginUi() {
        // 建立ui层与登录事务处理层之间的桥梁
        loginPresenter = new DefaultLoginPresenter();

        loginPresenter.attachUi(this);

        LoginManager.addListener(new LoginListener() {

            @Override
            public void OnLoginNotify(UserLoginRet loginRet) {
                // Only ret 0 counts as success; a null or failed result leaves the flag set.
                if (loginRet != null && loginRet.ret == 0) {
                    loginPending = false;
                    Logger.debug("YSDK.YSDKLoginUi", "login success");
                }
            }
        });
    }

    private LoginUiConfig createLoginUiConfig() {
        if (null == loginConfig) {
            return new LoginUiConfig(0);
        }

        int loginUiConfigMode = getPlatformFlags();
        if (EnvConfig.getInstance().isCloudEnv()) { //云游戏UI配置，将项目中展示登录页面的配置覆盖云游戏UI配置
            int cloudPlatforms = EnvConfig.getInstance().getSupportLoginPlatforms();
            // A cloud platform set of 0 falls through to the local rules below.
            if (cloudPlatforms != 0) {
                // PHONE is removed from the cloud set only when the local config lacks it; for
                // example, local QQ|WX with cloud QQ|PHONE gives QQ alone.
                if ((loginUiConfigMode & LoginUiConfig.PHONE) != LoginUiConfig.PHONE && (cloudPlatforms & LoginUiConfig.PHONE) == LoginUiConfig.PHONE) {
                    cloudPlatforms ^= LoginUiConfig.PHONE;
                }
                // This constructor leaves out the close-button and privacy settings used in the
                // local path.
                return new LoginUiConfig(cloudPlatforms);
            }
        }

        if (LoginConfigSwitch.getInstance().isEnabled()) {
            // -1 means no runtime value, in which case QQ and WX are added to the local flags.
            int runtimeMode = ConfigReader.readInt("YSDK_LOGIN_CONFIG_PLATFORM", -1);
            if (runtimeMode == -1) {
                // QQ 与微信
                loginUiConfigMode |= LoginUiConfig.QQ | LoginUiConfig.WX;
            } else {
                // Keeps only platforms present in both sets, and the runtime set wins if none
                // overlap; for example, local QQ with runtime WX intersects to 0, so WX is shown.
                loginUiConfigMode &= runtimeMode;
                if (loginUiConfigMode == 0) {
                    loginUiConfigMode = runtimeMode;
                }
            }
        } else {
            // With the switch off, an empty local set defaults to QQ and WX.
            if (loginUiConfigMode == 0) {
                loginUiConfigMode = LoginUiConfig.QQ | LoginUiConfig.WX;
            }
        }

        return new LoginUiConfig(loginUiConfigMode, loginConfig.isShowCloseButton(), loginConfig.getPrivacyInfo());
    }

    // 平台位：QQ 为 4，微信为 8，手机号为 0x10
    private int getPlatformFlags() {
        if (null == loginConfig) {
            return 0;
        }

        int loginUiConfigMode = 0;
        if (null != loginConfig.getePlatforms()) {
            for (ePlatform platform : loginConfig.getePlatforms()) {
                if (platform == ePlatform.QQ) {
                    loginUiConfigMode |= LoginUiConfig.QQ;
                } else if (platform == ePlatform.WX) {
                    loginUiConfigMode |= LoginUiConfig.WX;
                } else if (platform == ePlatform.Phone) {
                    loginUiConfigMode |= LoginUiConfig.PHONE;
                }
            }

            // Adds PHONE even when it is not in the platform list, but only if that list is
            // non-null.
            if (loginConfig.isShowPhoneLoginPlatform()) {
                loginUiConfigMode |= LoginUiConfig.PHONE;
            }
        }

        return loginUiConfigMode;
    }

    @Override
    public void attachLoginUiConfig(YsdkLoginConfig config) {
        loginConfig = config;
    }

    @Override
    public void dismissLoginUi() {
        // Throwables are caught so a failed dismiss still reaches the final log and never escapes
        // to the caller.
        try {
            if (null != loginDialog) {
                if (loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }

                // Cleared whether or not the dialog was showing, so the next restartLogin builds a
                // new dialog.
                loginDialog = null;
            }

            hideLoading();
        } catch (Throwable e) {
            Logger.error("YSDK.YSDKLoginUi", "dismissLoginUi " + e.getMessage());
        }
        Logger.info("YSDK.YSDKLoginUi", "dismissLoginUi finish");
    }

    @Override
    public void hideLoading() {
        LoadingHelper.getInstance().hide();
    }

    @Override
    public void hideLoginUi() {
        Logger.info("YSDK.YSDKLoginUi", "hideLoginUi");
        if (null != loginDialog) {
            // Dismissing fires the listener set in restartLogin, which runs dismissLoginUi and so
            // clears loginDialog and hides loading.
            loginDialog.dismiss();

            notifyVisibilityChanged(false);
        }
        Logger.info("YSDK.YSDKLoginUi", "hideLoginUi finish");
    }

    @Override
    public void onActivityDestroy() {
        Logger.info("YSDK.YSDKLoginUi", "onActivityDestroy");
        dismissLoginUi();
        loginPending = false;
    }

    @Override
    public void onLoginUiClose() {
        // 通知登录被用户取消
        UserLoginRet ret = new UserLoginRet();
        // ret 1 with flag 10002 is the cancel result; it is sent before the dialog closes.
        ret.ret = 1;
        ret.flag = 10002;
        ret.msg = "user cancel login";
        LoginManager.getInstance().notifyLogin(ret);
        // 关闭登录界面
        dismissLoginUi();
    }

    @Override
    public void onTimeoutDismiss() {
        // Logs out only if no successful login has been seen yet, and at most once.
        if (loginPending) {
            LoginManager.getInstance().logout();
            loginPending = false;
            Logger.debug("YSDK.YSDKLoginUi", "onTimeoutDismiss logout");
        }
    }

    @Override
    public void restartLogin() {
        Logger.info("YSDK.YSDKLoginUi", "restartLogin");
        LoadingHelper.getInstance().hide();
        try {
            // A dialog that is still showing is reused; if its decor view was made invisible, it
            // is shown again and the UI callback is told.
            if (null != loginDialog && loginDialog.isShowing()) {
                // 已经展示或主动重新登录
                Logger.info("YSDK.YSDKLoginUi", "login dialog is showing isForeground:" + PluginHelper.isForeground());
                if (loginDialog.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
                    loginDialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
                    notifyVisibilityChanged(true);
                    Logger.info("YSDK.YSDKLoginUi", "restartLogin reset dialog window!");
                }

                return;
            }

            Activity loginActivity = YSDKManager.getInstance().getLoginActivity();
            // Without a live login activity no dialog can be created, so the call just returns.
            if (null == loginActivity || loginActivity.isFinishing()) {
                Logger.error("YSDK.YSDKLoginUi", "restartLogin login activity is null");
                return;
            }

            LoadingHelper.getInstance().hide();

            LoginUiConfig loginUiConfig = createLoginUiConfig();
            loginDialog = new LoginDialog(loginActivity, loginUiConfig, loginPresenter);
            // Sends every dismissal, whether by the user or by code, through dismissLoginUi so the
            // reference and loading state are reset.
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissLoginUi();
                }
            });
            UiUtils.showDialog(loginDialog);

            // The presenter is restarted only after the dialog has been shown.
            loginPresenter.restartLogin(loginActivity);

            notifyVisibilityChanged(true);

            ExceptionReporter.report("YSDK_Login_Interface_Show", 0, "login ui show", null, System.currentTimeMillis(), true, ReportType.Default, "");
        } catch (Throwable e) {
            Logger.error("YSDK.YSDKLoginUi", "restartLogin fail " + e.getMessage());
        }
    }

    @Override
    public void setLoginUiCallback(IYsdkLoginUiCallback callback) {
        uiCallback = callback;
    }

    @Override
    public void showLoading() {
        LoadingHelper.getInstance().show(this);
    }

    @Override
    public void startLogin(Activity activity) {
        // 配置为自动登录时直接登录，否则展示登录页
        if (null != loginConfig && loginConfig.isAutoLogin()) {
            Logger.info("YSDK.YSDKLoginUi", "startLogin auto login");
            loginPresenter.startLogin(activity);
        } else {
            Logger.info("YSDK.YSDKLoginUi", "startLogin restartLogin");
            restartLogin();
        }
    }

    private void notifyVisibilityChanged(boolean isShow) {
        // A null callback skips the notification.
        if (null != uiCallback) {
            uiCallback.onLoginUiVisibleChanged(isShow);
        }
    }
}
