package com.tencent.ysdk.shell;

import android.view.View;

/**
 * Applies the icon view's current size to its window.
 */
public interface IconLayoutUpdater {
    void update(View view);
}
