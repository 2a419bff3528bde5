/*
 * Stand-in for the billing plug-in's data interface (outside code, not rebuilt here). It knows the
 * offer id from the SDK's setting; it holds no purchases, so anything payment-related is unpaid.
 */
package com.tencent.midas.data;

import com.tencent.ysdk.shell.framework.YSDKManager;

public class APPluginDataInterface {

    private static final APPluginDataInterface instance = new APPluginDataInterface();

    public static APPluginDataInterface singleton() {
        return instance;
    }

    public String getOfferId() {
        return YSDKManager.getInstance().getOfferId();
    }
}
