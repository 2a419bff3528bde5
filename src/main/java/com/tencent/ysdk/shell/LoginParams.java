package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public class LoginParams {
    public final ePlatform platform;

    public LoginParams(ePlatform platform) {
        this.platform = platform;
    }
}
