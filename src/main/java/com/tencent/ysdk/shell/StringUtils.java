package com.tencent.ysdk.shell;

public class StringUtils {

    /**
     * A "bbg" channel id starts with "bbg", in any case.
     */
    public static boolean isBbg(String channel) {
        return channel != null && channel.toLowerCase().startsWith("bbg");
    }
}
