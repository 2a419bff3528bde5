package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * An icon that can show a message in a bubble beside it.
 */
public interface MessageIconView extends IconView {
    void setBubbleLayout(MessageBubbleLayout layout);

    void showMessage(MsgItem item);
}
