package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs logins and holds the current one; before any login it is a failed, empty one. QQ and WeChat
 * sign in through the sign-in server's /login/auth; phone logins run PhoneOauthLoginStrategy.
 * Every outcome goes to the listeners on the UI thread.
 */
public class LoginManager {

    /** flag of a login the server or the strategy refused. */
    public static final int FLAG_LOGIN_FAIL = 10001;

    private static LoginManager instance = null;
    private static final CopyOnWriteArrayList<LoginListener> listeners = new CopyOnWriteArrayList<LoginListener>();
    private UserLoginRet loginRet = new UserLoginRet();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
    }

    public static void addListener(LoginListener listener) {
        listeners.addIfAbsent(listener);
    }

    public synchronized UserLoginRet getLoginRet() {
        return loginRet;
    }

    public UserLoginRet getUserLoginRet() {
        return getLoginRet();
    }

    /**
     * Copies the current login into ret.
     */
    public synchronized void fillUserLoginRet(UserLoginRet ret) {
        ret.ret = loginRet.ret;
        ret.flag = loginRet.flag;
        ret.msg = loginRet.msg;
        ret.platform = loginRet.platform;
        ret.open_id = loginRet.open_id;
        ret.access_token = loginRet.access_token;
    }

    /**
     * A successful login becomes the current one; every outcome is told to the listeners.
     */
    public void notifyLogin(UserLoginRet ret) {
        synchronized (this) {
            if (ret.ret == 0) {
                loginRet = ret;
            }
        }
        for (LoginListener listener : listeners) {
            listener.OnLoginNotify(ret);
        }
    }

    public synchronized void logout() {
        loginRet = new UserLoginRet();
    }

    private static UserLoginRet failed(ePlatform platform, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = FLAG_LOGIN_FAIL;
        ret.msg = msg;
        ret.platform = platform.val();
        return ret;
    }

    public void startLogin(final ePlatform platform) {
        Logger.info("YSDK.LoginManager", "startLogin " + platform);
        if (platform == ePlatform.Phone) {
            // A confirmed phone login is told by its confirm dialog; any other code is a failure.
            new PhoneOauthLoginStrategy().start(new LoginParams(), new Callback() {
                @Override
                public void onResult(int code) {
                    if (code != OauthConfirmDialog.RESULT_CONFIRMED) {
                        notifyLogin(failed(platform, "phone login failed"));
                    }
                }
            });
            return;
        }
        RequestQueue.getInstance().add(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("platform", String.valueOf(platform.val()));
                JSONObject reply = RequestQueue.post("/login/auth", params);
                final UserLoginRet ret;
                if (reply == null || reply.optInt("ret", -1) != 0) {
                    ret = failed(platform, reply == null ? "no reply" : reply.optString("msg"));
                } else {
                    ret = new UserLoginRet();
                    ret.ret = 0;
                    ret.flag = 0;
                    ret.platform = platform.val();
                    ret.open_id = reply.optString("openid");
                    ret.access_token = reply.optString("accessToken");
                }
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyLogin(ret);
                    }
                });
            }
        });
    }
}
