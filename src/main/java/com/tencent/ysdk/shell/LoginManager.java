package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Holds the current login; before any login it is a failed, empty one.
 */
public class LoginManager {

    private static LoginManager instance = null;
    private UserLoginRet loginRet = new UserLoginRet();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    private LoginManager() {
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

    public void notifyLogin(UserLoginRet ret) {
        synchronized (this) {
            loginRet = ret;
        }
    }
}
