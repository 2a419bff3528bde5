package com.tencent.ysdk.shell;

/**
 * Whether the runtime login platform setting (YSDK_LOGIN_CONFIG_PLATFORM) applies; on when
 * YSDK_LOGIN_CONFIG_SWITCH=true in ysdkconf.ini.
 */
public class LoginConfigSwitch {

    private static final LoginConfigSwitch instance = new LoginConfigSwitch();

    public static LoginConfigSwitch getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(ConfigReader.getString("YSDK_LOGIN_CONFIG_SWITCH", "false"));
    }
}
