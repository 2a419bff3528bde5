package com.tencent.ysdk.shell;

public interface TabAnimationListener {
    /** The tab closes; animated tells whether it animates out, iconAlpha the icon's alpha. */
    void onTabStateChanged(boolean animated, float iconAlpha);
}
