package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ManifestCheckerTest {

    @Test
    public void shippedManifestPassesEveryCheck() {
        YSDKManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(Collections.emptyList(), ConfigCheckBase.checkConfig());
    }
}
