package com.tencent.ysdk.shell;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The bar along the bottom of the screen, shown while the icon is dragged: dropping the icon on it
 * closes the icon.
 */
public class DockHelper extends TextView {

    public boolean enabled = false;
    private final int dockHeight;

    public DockHelper(Context context) {
        super(context);
        dockHeight = ViewUtils.dipToPx(context, 80F);
        setHeight(dockHeight);
        setGravity(Gravity.CENTER);
        setText(R.string.com_tencent_ysdk_dock_hint);
        setTextColor(Color.WHITE);
        setHighlighted(false);
    }

    public void setHighlighted(boolean highlighted) {
        setBackgroundColor(highlighted ? 0xCCE53935 : 0x99000000);
    }

    /**
     * True when the dock is on and the icon's window reaches into the bottom dockHeight pixels.
     */
    public boolean isInDockArea(View icon) {
        if (!enabled || !(icon.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) {
            return false;
        }
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) icon.getLayoutParams();
        return params.y + params.height > ViewUtils.getScreenHeight(getContext()) - dockHeight;
    }
}
