package com.tencent.ysdk.shell;

/**
 * The message box module; reports carry its version.
 */
public class MsgBoxManager {

    private static final String MSG_BOX_VERSION = "1";
    private static final MsgBoxManager instance = new MsgBoxManager();

    public static MsgBoxManager getInstance() {
        return instance;
    }

    public String getMsgBoxVersion() {
        return MSG_BOX_VERSION;
    }
}
