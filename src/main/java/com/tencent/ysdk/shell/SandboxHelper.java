package com.tencent.ysdk.shell;

import java.util.Map;

/**
 * Whether the game runs in the cloud-game host's sandbox, as the host marks it; a mark with
 * "sandbox" = "0" clears it.
 */
public class SandboxHelper {

    private static volatile boolean sandbox = false;

    public static void markSandbox(Map<String, String> params) {
        sandbox = params == null || !"0".equals(params.get("sandbox"));
        Logger.info("YSDK_SANDBOX", "markSandbox " + sandbox);
    }

    public static boolean isSandbox() {
        return sandbox;
    }
}
