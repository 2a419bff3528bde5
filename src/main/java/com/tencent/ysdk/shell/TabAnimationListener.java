package com.tencent.ysdk.shell;

public interface TabAnimationListener {
    /** The tab closes; isIconVisible tells whether it animates out, iconAlpha the icon's alpha. */
    void onTabStateChanged(boolean isIconVisible, float iconAlpha);
}
