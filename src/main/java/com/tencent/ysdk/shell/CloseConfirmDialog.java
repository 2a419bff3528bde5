/*
 * Confirmation dialog for closing the icon, switched on or off by a ysdkconf.ini key; each of its
 * two buttons dismisses it and then tells the MenuListener which answer was chosen.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Asks before the icon is closed; on unless YSDK_ICON_CLOSE_CONFIRM=false.
 */
public class CloseConfirmDialog extends Dialog {

    public static boolean isEnabled() {
        // Only the trimmed value "false" turns it off; a missing key, "False" or "no" keep it on.
        return !"false".equals(ConfigReader.getString("YSDK_ICON_CLOSE_CONFIRM", "true"));
    }

    public CloseConfirmDialog(Activity activity, final MenuListener listener) {
        super(activity);
        setContentView(R.layout.com_tencent_ysdk_close_confirm);
        // Back presses and outside touches do not dismiss it, so one of the two buttons must.
        setCancelable(false);
        findViewById(R.id.com_tencent_ysdk_close_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCloseClick();
            }
        });
        findViewById(R.id.com_tencent_ysdk_close_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNoCloseClick();
            }
        });
    }
}
