package com.tencent.ysdk.shell;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The strip of menu items beside the icon. An item opens its tab in the menu; untouched, the strip
 * closes after three seconds. Either way the listener brings the icon back.
 */
public class FloatTabView extends LinearLayout {

    private static final long AUTO_CLOSE_MILLIS = 3000L;
    private final TabAnimationListener listener;
    private boolean closed = false;

    public FloatTabView(Context context, int iconX, MenuConfig config, TabAnimationListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(0xE6FFFFFF);
        for (int i = 0; i < config.getItemCount(); i++) {
            final String item = config.getItem(i);
            Button button = new Button(context);
            button.setText(item);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(false);
                    FloatIconManager.getInstance().refreshAfterTabClick(FloatIconManager.getInstance().getTabIndex(item));
                }
            });
            addView(button);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                close(true);
            }
        }, AUTO_CLOSE_MILLIS);
    }

    private void close(boolean animated) {
        if (!closed) {
            closed = true;
            listener.onTabStateChanged(animated, 0.35F);
        }
    }
}
