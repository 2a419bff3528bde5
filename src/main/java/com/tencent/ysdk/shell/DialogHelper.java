/*
 * Shows a dialog by handing it to UiUtils.showDialog.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;

public class DialogHelper {
    public static void show(Dialog dialog) {
        UiUtils.showDialog(dialog);
    }
}
