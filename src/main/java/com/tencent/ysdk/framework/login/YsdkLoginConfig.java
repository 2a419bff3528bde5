/*
 * Keeps the host's login page settings in final fields that the constructor sets once and plain
 * getters read back; IYSDKLoginUi takes one through attachLoginUiConfig.
 */
package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * How the host wants its login page: logging in at once, or a page with the given platforms.
 */
public class YsdkLoginConfig {

    private final boolean autoLogin;
    /**
     * Kept as the very array passed in and handed back as it is by getePlatforms; the constructor
     * accepts null here.
     */
    private final ePlatform[] platforms;
    private final boolean showPhoneLoginPlatform;
    private final boolean showCloseButton;
    private final String privacyInfo;

    public YsdkLoginConfig(boolean autoLogin, ePlatform[] platforms, boolean showPhoneLoginPlatform,
                           boolean showCloseButton, String privacyInfo) {
        this.autoLogin = autoLogin;
        this.platforms = platforms;
        this.showPhoneLoginPlatform = showPhoneLoginPlatform;
        this.showCloseButton = showCloseButton;
        this.privacyInfo = privacyInfo;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public ePlatform[] getePlatforms() {
        return platforms;
    }

    public boolean isShowPhoneLoginPlatform() {
        return showPhoneLoginPlatform;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public String getPrivacyInfo() {
        return privacyInfo;
    }
}
