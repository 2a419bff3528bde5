package com.tencent.ysdk.shell;

/**
 * What the login page shows: the platform bits of mode (QQ 0x4, WeChat 0x8, phone 0x10), the close
 * button and the privacy text.
 */
public class LoginUiConfig {
    public static final int QQ = 0x4;
    public static final int WX = 0x8;
    public static final int PHONE = 0x10;

    private final int mode;
    private final boolean showCloseButton;
    private final String privacyInfo;

    public LoginUiConfig(int mode) {
        this(mode, false, "");
    }

    public LoginUiConfig(int mode, boolean showCloseButton, String privacyInfo) {
        this.mode = mode;
        this.showCloseButton = showCloseButton;
        this.privacyInfo = privacyInfo == null ? "" : privacyInfo;
    }

    public boolean shows(int platformBit) {
        return (mode & platformBit) == platformBit;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public String getPrivacyInfo() {
        return privacyInfo;
    }
}
