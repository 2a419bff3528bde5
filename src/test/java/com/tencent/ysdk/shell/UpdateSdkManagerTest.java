/*
 * Checks that UpdateSdkManager.init copes with a null context and then builds the update info key
 * from the application context, with the key ending in the root state's ordinal.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkManagerTest {

    @Test
    public void initWithContextBuildsTheInfoKey() {
        UpdateSdkManager manager = UpdateSdkManager.getInstance();
        // A null context must not throw here; the following call with a real context then sets up
        // the key.
        manager.init(null);
        manager.init(RuntimeEnvironment.getApplication());
        assertTrue(manager.getUpdateSdkInfo(), manager.getUpdateSdkInfo().startsWith("100_TMUpdateSDK_100__NA_com.tencent.ysdk.shell_"));
        assertTrue(manager.getUpdateSdkInfo().endsWith("_" + DeviceInfo.RootState.UNKNOWN.ordinal()));
        assertEquals("", manager.getVersion());
    }
}
