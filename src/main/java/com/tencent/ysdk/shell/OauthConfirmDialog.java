/*
 * Shows the phone number from the OAuth result over the login activity and waits for one of two
 * buttons. Confirm builds a successful phone UserLoginRet from the result's openId and accessToken
 * and passes it to LoginManager.notifyLogin before calling back. Cancel only calls back.
 */
package com.tencent.ysdk.shell;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKManager;

/**
 * Asks the user to log in as the phone number the OAuth found. Confirming makes that user the
 * current login and calls back RESULT_CONFIRMED; cancelling calls back RESULT_CANCELED.
 */
public class OauthConfirmDialog extends Dialog {

    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_CONFIRMED = 1;

    public OauthConfirmDialog(final String token, final ResultData resultData, final Callback callback) {
        super(YSDKManager.getInstance().getLoginActivity());
        setContentView(R.layout.com_tencent_ysdk_oauth_confirm);
        // The back key cannot dismiss the dialog, so the callback comes only from one of the
        // buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.com_tencent_ysdk_oauth_phone)).setText(resultData.phone);
        findViewById(R.id.com_tencent_ysdk_oauth_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                UserLoginRet ret = new UserLoginRet();
                ret.ret = 0;
                ret.flag = 0;
                ret.platform = ePlatform.Phone.val();
                ret.open_id = resultData.openId;
                ret.access_token = resultData.accessToken;
                // notifyLogin both makes this the current login and tells the listeners, which is
                // why the phone path in LoginManager reports nothing more for RESULT_CONFIRMED.
                LoginManager.getInstance().notifyLogin(ret);
                // The callback is optional; with a null one the login is still reported.
                if (callback != null) {
                    callback.onResult(RESULT_CONFIRMED);
                }
            }
        });
        findViewById(R.id.com_tencent_ysdk_oauth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onResult(RESULT_CANCELED);
                }
            }
        });
    }
}
