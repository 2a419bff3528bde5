/*
 * Builds the floating icon as a frame holding a row of picture and message bubble, with a red
 * point overlaid, and implements MessageIconView. showMessage fills the bubble, puts it left or
 * right of the picture by MessageBubbleLayout, records the message's tab and flags a layout
 * change, which getLayoutChange hands out once; hide drops a visible bubble and flags the change
 * the same way. While the bubble shows, the reported width grows by the bubble's measured width.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * The icon: a round picture with a red point, and a message bubble beside it while a message is
 * shown. It rests at alpha 0.35 and is opaque while touched.
 */
public class DefaultIconView extends FrameLayout implements MessageIconView {

    private final int iconSize;
    private final LinearLayout row;
    private final ImageView icon;
    private final ImageView redPoint;
    private final TextView bubble;
    private final IconSource iconSource;
    private MessageBubbleLayout bubbleLayout;
    private IconLayoutUpdater layoutUpdater;
    private int edge = EdgeCalculator.LEFT;
    /**
     * 0 without an iconSource, 1 with one, and 2 once a bitmap arrives when no iconSource was
     * given.
     */
    private int sourceType;
    /**
     * Set to 1 after the bubble appears or goes away; getLayoutChange reads it and resets it to 0.
     */
    private int layoutChange = 0;
    /**
     * Tab of the shown message; it is 0 before any message and after hide drops the bubble.
     */
    private int targetTab = 0;

    public DefaultIconView(Context context, PositionHelper positionHelper, IconSource fallbackSource, IconSource iconSource) {
        super(context);
        this.iconSource = iconSource;
        sourceType = iconSource != null ? 1 : 0;
        // The icon's side, which the row and the bubble share as their height; the red point and
        // the bubble's side padding are a quarter of it.
        iconSize = ViewUtils.dipToPx(context, 48F);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, iconSize));
        bubble = new TextView(context);
        bubble.setBackgroundColor(0xE6FFFFFF);
        bubble.setTextColor(Color.BLACK);
        bubble.setPadding(iconSize / 4, 0, iconSize / 4, 0);
        bubble.setVisibility(GONE);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.com_tencent_ysdk_icon);
        row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        row.addView(bubble, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconSize));
        redPoint = new ImageView(context);
        redPoint.setImageResource(R.drawable.com_tencent_ysdk_red_point);
        redPoint.setVisibility(GONE);
        // Added after the row, so the red point draws above the picture at its top start corner.
        addView(redPoint, new LayoutParams(iconSize / 4, iconSize / 4, Gravity.TOP | Gravity.START));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewWidth() {
        if (bubble.getVisibility() != VISIBLE) {
            return iconSize;
        }
        // Measures the bubble with unbounded width and the icon's exact height to learn its text
        // width without waiting for a layout pass.
        bubble.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        return iconSize + bubble.getMeasuredWidth();
    }

    @Override
    public int getViewHeight() {
        return iconSize;
    }

    @Override
    public int getEdge() {
        return edge;
    }

    @Override
    public void setEdge(int edge) {
        this.edge = edge;
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void setIconBitmap(final Bitmap bitmap) {
        // Posted to the UI thread so callers on other threads can set the picture.
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                icon.setImageBitmap(bitmap);
                if (iconSource == null) {
                    sourceType = 2;
                }
            }
        });
    }

    @Override
    public void setRedPointVisible(boolean visible) {
        redPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setDragHandler(IconDragHandler handler) {
        setOnTouchListener(handler);
    }

    @Override
    public void setLayoutUpdater(IconLayoutUpdater updater) {
        layoutUpdater = updater;
    }

    @Override
    public void bindMenuConfig(MenuConfig config) {
    }

    @Override
    public int getTargetTab() {
        return targetTab;
    }

    @Override
    public int getLayoutChange() {
        // Returns the pending flag and clears it, so each change is reported once.
        int change = layoutChange;
        layoutChange = 0;
        return change;
    }

    @Override
    public void updateState(boolean active, IconView view) {
        // Sets the alpha of the given view, not of this one: 1 when active, 0.35 otherwise.
        view.getView().setAlpha(active ? 1.0F : 0.35F);
    }

    @Override
    public void resetState() {
        setPressed(false);
    }

    @Override
    public void onShown() {
        Logger.debug(FloatLog.TAG, "icon shown, source " + sourceType);
    }

    @Override
    public void onMoveStart() {
        setAlpha(1.0F);
    }

    @Override
    public void onMoveEnd() {
        setAlpha(0.35F);
    }

    /**
     * The bubble goes with the icon: a click opens the menu, so the message is taken as read.
     */
    @Override
    public void hide() {
        // INVISIBLE keeps the icon's place in the layout, unlike GONE.
        setVisibility(INVISIBLE);
        if (bubble.getVisibility() == VISIBLE) {
            bubble.setVisibility(GONE);
            targetTab = 0;
            layoutChange = 1;
        }
    }

    @Override
    public void restore() {
        setAlpha(0.35F);
    }

    @Override
    public void refresh() {
        setVisibility(VISIBLE);
    }

    @Override
    public void setBubbleLayout(MessageBubbleLayout layout) {
        bubbleLayout = layout;
    }

    /**
     * Shows the message's title beside the icon and makes a click open the message's tab.
     */
    @Override
    public void showMessage(MsgItem item) {
        bubble.setText(item.title);
        bubble.setVisibility(VISIBLE);
        // Removed and re-added so the bubble sits at index 0, left of the picture, or at index 1,
        // right of it; with no bubble layout it goes right.
        row.removeView(bubble);
        boolean left = bubbleLayout != null && bubbleLayout.isBubbleOnLeft(ViewUtils.getScreenWidth(getContext()));
        row.addView(bubble, left ? 0 : 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconSize));
        targetTab = item.tabIndex;
        layoutChange = 1;
        // Widens the layout params to icon plus bubble and asks the updater to apply them; without
        // an updater or params the width stays as it was.
        if (layoutUpdater != null && getLayoutParams() != null) {
            getLayoutParams().width = getViewWidth();
            layoutUpdater.update(this);
        }
    }
}
