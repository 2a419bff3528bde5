/*
 * Turns the icon's touches into calls on PositionHelper's listener. Down saves the finger's raw
 * position and the window's params position, and moves are measured from both. Release ends a drag
 * with an edge and an adjusted point, or else counts as a click.
 */
package com.tencent.ysdk.shell;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Turns touches on the icon into the position listener's drag and click calls: a move past the
 * touch slop starts a drag, a release without one is a click.
 */
public class IconDragHandler implements View.OnTouchListener {

    private final WindowManager.LayoutParams params;
    private final PositionHelper positionHelper;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public IconDragHandler(WindowManager.LayoutParams params, WindowManager windowManager, PositionHelper positionHelper) {
        this.params = params;
        this.positionHelper = positionHelper;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        PositionHelper.PositionListener listener = positionHelper.getListener();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay steady while the window itself moves under the
                // finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // With a slop of 24 px, a move of (10, 20) is 22.4 px and can still end as a
                // click; (20, 20) is 28.3 px and starts the drag.
                if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    listener.onDragStart();
                }
                if (dragging) {
                    // Passes the window position at down plus the finger's offset; this handler
                    // does not move the window itself.
                    listener.onDragMove(startX + dx, startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The end point comes from the layout params, not the finger. The edge is
                    // taken before adjustPosition sees the point.
                    Point point = new Point(params.x, params.y);
                    int edge = EdgeCalculator.calculate(view, point.x, point.y, positionHelper.getBounds());
                    positionHelper.adjustPosition(view, point);
                    listener.onDragEnd(point.x, point.y, edge);
                } else {
                    listener.onClick(view);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                listener.onCancel();
                return true;
            default:
                return false;
        }
    }
}
