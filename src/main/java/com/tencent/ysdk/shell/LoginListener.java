/*
 * Receives every login outcome, success or failure, that LoginManager passes to its listeners.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

public interface LoginListener {
    void OnLoginNotify(UserLoginRet loginRet);
}
