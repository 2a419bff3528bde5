/*
 * Builds a PositionHelper for the manager's current activity and the given drag listener.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.YSDKManager;

public class PositionHelperFactory {
    public static PositionHelper create(YSDKManager manager, PositionHelper.PositionListener listener) {
        return new PositionHelper(manager.getActivity(), listener);
    }
}
