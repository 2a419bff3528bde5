package com.tencent.ysdk.shell;

/**
 * The user's answer to "close the icon?".
 */
public interface MenuListener {
    void onNoCloseClick();

    void onCloseClick();
}
