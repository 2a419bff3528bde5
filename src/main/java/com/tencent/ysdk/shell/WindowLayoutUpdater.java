/*
 * Repositions a floating view's window. update copies the window's current x and y into a Point
 * and lets PositionHelper adjust it for the view. It then writes the result back into the shared
 * layout params and applies them through the WindowManager.
 */
package com.tencent.ysdk.shell;

import android.view.View;
import android.view.WindowManager;

/**
 * Resizes the icon's window to the view's size, kept inside the screen.
 */
public class WindowLayoutUpdater implements IconLayoutUpdater {

    private final PositionHelper positionHelper;
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;

    public WindowLayoutUpdater(PositionHelper positionHelper, WindowManager.LayoutParams params, WindowManager windowManager) {
        this.positionHelper = positionHelper;
        this.params = params;
        this.windowManager = windowManager;
    }

    @Override
    public void update(View view) {
        // A view with no parent is not attached to a window, and updateViewLayout rejects such a
        // view, so the update is skipped.
        if (view.getParent() == null) {
            return;
        }
        android.graphics.Point point = new android.graphics.Point(params.x, params.y);
        positionHelper.adjustPosition(view, point);
        // The params object is changed in place, so the next update starts from these adjusted
        // coordinates.
        params.x = point.x;
        params.y = point.y;
        windowManager.updateViewLayout(view, params);
    }
}
