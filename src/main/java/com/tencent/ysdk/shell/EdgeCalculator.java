package com.tencent.ysdk.shell;

import android.graphics.Rect;
import android.view.View;

/**
 * The screen edge a view at (x, y) docks to: top (2) or bottom (3) when it reaches within its own
 * height of them, else the nearer side, left (0) or right (1).
 */
public class EdgeCalculator {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    /** The view's width, or its layout width before it is laid out. */
    static int widthOf(View view) {
        return Math.max(view.getWidth(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().width);
    }

    static int heightOf(View view) {
        return Math.max(view.getHeight(), view.getLayoutParams() == null ? 0 : view.getLayoutParams().height);
    }

    public static int calculate(View view, int x, int y, Rect bounds) {
        int width = widthOf(view);
        int height = heightOf(view);
        if (y - bounds.top < height) {
            return TOP;
        }
        if (bounds.bottom - (y + height) < height) {
            return BOTTOM;
        }
        return x + width / 2 > bounds.centerX() ? RIGHT : LEFT;
    }
}
