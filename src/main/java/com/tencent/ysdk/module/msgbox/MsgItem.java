package com.tencent.ysdk.module.msgbox;

/**
 * One message of the message box: shown in the icon's bubble, it opens its tab of the menu.
 */
public class MsgItem {
    public final String msgId;
    public final String title;
    public final int tabIndex;

    public MsgItem(String msgId, String title, int tabIndex) {
        this.msgId = msgId;
        this.title = title;
        this.tabIndex = tabIndex;
    }
}
