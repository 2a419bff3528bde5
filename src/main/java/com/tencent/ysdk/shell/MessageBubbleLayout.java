package com.tencent.ysdk.shell;

import android.view.WindowManager;

/**
 * Places the message bubble on the side of the icon that faces the middle of the screen.
 */
public class MessageBubbleLayout {

    private final WindowManager.LayoutParams iconParams;

    public MessageBubbleLayout(WindowManager.LayoutParams iconParams) {
        this.iconParams = iconParams;
    }

    public boolean isBubbleOnLeft(int screenWidth) {
        return iconParams.x > screenWidth / 2;
    }
}
