package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void readsDeviceAndRetriesDisplayInitAfterNullContext() {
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
