/*
 * Checks DeviceInfo's static state under Robolectric: display init fails on a null context but
 * succeeds on a later call with a real one, model follows Build.MODEL, root state stays UNKNOWN,
 * and a /data/data path counts as phone storage with non-negative free space.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void readsDeviceAndRetriesDisplayInitAfterNullContext() {
        // Another test class in the same sandbox may have initialised the display already.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "displayInitialized", false);
        // The false result for a null context must not keep the next call, with the application
        // context, from initialising the display.
        assertFalse(DeviceInfo.initDisplay(null));
        assertTrue(DeviceInfo.initDisplay(RuntimeEnvironment.getApplication()));
        assertEquals(Build.MODEL, DeviceInfo.model);
        assertEquals(DeviceInfo.RootState.UNKNOWN, DeviceInfo.rootState);
        assertTrue(DeviceInfo.cpuCount >= 1);
    }

    @Test
    public void dataDataPathIsPhoneStorage() {
        assertEquals(DeviceInfo.StorageType.PHONE, DeviceInfo.getStorageType("/data/data/com.game/files"));
        assertTrue(DeviceInfo.getAvailableSpace("/data/data/com.game/files") >= 0);
    }
}
