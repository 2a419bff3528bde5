package com.tencent.ysdk.shell;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

/**
 * Where the floating views may go on the game's screen. Without notch support the status bar's
 * height at the top is kept clear.
 */
public class PositionHelper {

    /** The icon's drag gestures, in window coordinates. */
    public interface PositionListener {
        void onDragStart();

        void onDragMove(int x, int y);

        void onDragEnd(int x, int y, int edge);

        void onCancel();

        void onClick(View view);
    }

    private final Activity activity;
    private final PositionListener listener;
    private boolean notchSupported;
    private WindowManager.LayoutParams params;

    public PositionHelper(Activity activity, PositionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public PositionListener getListener() {
        return listener;
    }

    public void setNotchSupported(boolean notchSupported) {
        this.notchSupported = notchSupported;
    }

    public void bindLayoutParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public Rect getBounds() {
        int top = 0;
        if (!notchSupported) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        }
        return new Rect(0, top, ViewUtils.getScreenWidth(activity), ViewUtils.getScreenHeight(activity));
    }

    /**
     * Keeps the whole view inside the bounds.
     */
    public void adjustPosition(View view, Point point) {
        Rect bounds = getBounds();
        int width = EdgeCalculator.widthOf(view);
        int height = EdgeCalculator.heightOf(view);
        point.x = Math.max(bounds.left, Math.min(point.x, bounds.right - width));
        point.y = Math.max(bounds.top, Math.min(point.y, bounds.bottom - height));
    }

    /**
     * The menu opens on the side of the screen where the icon is.
     */
    public void computeMenuPosition(FloatMenu menu, Point point) {
        Rect bounds = getBounds();
        boolean right = params != null && params.x > bounds.width() / 2;
        point.x = right ? bounds.right - menu.getMenuWidth() : bounds.left;
        point.y = bounds.top;
    }
}
