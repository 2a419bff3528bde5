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
public class DeviceInfo2Test {

    @Test
    public void readsDeviceAndRetriesDisplayInitAfterNullContext() {
        assertFalse(DeviceInfo2.initDisplay(null));
        assertTrue(DeviceInfo2.initDisplay(RuntimeEnvironment.getApplication()));
        assertEquals(Build.MODEL, DeviceInfo2.model);
        assertEquals(DeviceInfo2.RootState.UNKNOWN, DeviceInfo2.rootState);
        assertTrue(DeviceInfo2.cpuCount >= 1);
    }

    @Test
    public void dataDataPathIsPhoneStorage() {
        assertEquals(DeviceInfo2.StorageType.PHONE, DeviceInfo2.getStorageType("/data/data/com.game/files"));
        assertTrue(DeviceInfo2.getAvailableSpace("/data/data/com.game/files") >= 0);
    }
}
