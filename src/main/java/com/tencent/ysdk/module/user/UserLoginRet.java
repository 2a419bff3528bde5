package com.tencent.ysdk.module.user;

/**
 * A login's outcome: ret 0 is success; flag and msg tell why not.
 */
public class UserLoginRet {
    public int ret = -1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    public String open_id = "";
    public String access_token = "";

    public String getAccessToken() {
        return access_token;
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', platform=" + platform
                + ", open_id='" + open_id + "'}";
    }
}
