/*
 * Builds the login page from a LoginUiConfig. Each of the QQ, WeChat and phone buttons is shown
 * only when its bit is set in the config's mode, and the close button only when the config asks
 * for it. A platform button calls the presenter's login with its platform, and the close button
 * calls the presenter's close.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.IYsdkLoginPresenter;

/**
 * The login page: a button per platform that its config shows, the close button and the privacy
 * text. A choice goes to the presenter of the login UI that made the page.
 */
public class LoginDialog extends Dialog {

    private final IYsdkLoginPresenter presenter;

    public LoginDialog(Activity activity, LoginUiConfig config, IYsdkLoginPresenter presenter) {
        super(activity);
        this.presenter = presenter;
        setContentView(R.layout.com_tencent_ysdk_login);
        // The back key cannot dismiss the page, so it ends only through the presenter.
        setCancelable(false);
        bind(R.id.com_tencent_ysdk_login_qq, config.shows(LoginUiConfig.QQ), ePlatform.QQ);
        bind(R.id.com_tencent_ysdk_login_wx, config.shows(LoginUiConfig.WX), ePlatform.WX);
        bind(R.id.com_tencent_ysdk_login_phone, config.shows(LoginUiConfig.PHONE), ePlatform.Phone);
        View close = findViewById(R.id.com_tencent_ysdk_login_close);
        close.setVisibility(config.isShowCloseButton() ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.close();
            }
        });
        ((TextView) findViewById(R.id.com_tencent_ysdk_login_privacy)).setText(config.getPrivacyInfo());
    }

    private void bind(int id, boolean shown, final ePlatform platform) {
        View button = findViewById(id);
        // A hidden button still gets its listener, but GONE keeps it from taking space or being
        // clicked.
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.login(platform);
            }
        });
    }
}
