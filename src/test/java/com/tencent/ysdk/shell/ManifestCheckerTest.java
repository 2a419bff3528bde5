/*
 * Checks ConfigCheckBase.checkConfig against the manifest Robolectric builds for the tests. After
 * the SDK is initialised it must report nothing, and after one activity's launch mode is changed
 * in the package manager it must report exactly that activity.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ManifestCheckerTest {

    @Test
    public void shippedManifestPassesAndAWrongLaunchModeIsReported() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKManager.getInstance().init(activity);
        assertEquals(Collections.emptyList(), ConfigCheckBase.checkConfig());

        PackageManager packageManager = activity.getPackageManager();
        ActivityInfo auth = packageManager.getActivityInfo(
                new ComponentName(activity.getPackageName(), "com.tencent.tauth.AuthActivity"), 0);
        // LAUNCH_MULTIPLE is the standard launch mode with value 0, which is why the expected
        // message ends in now is:0.
        auth.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        // Writes the edited info back into Robolectric's package manager, so the second
        // checkConfig call reads the new mode.
        shadowOf(packageManager).addOrUpdateActivity(auth);
        assertEquals(Arrays.asList("AndroidMainfest: the launchMode of com.tencent.tauth.AuthActivity should be singleTask, now is:0"),
                ConfigCheckBase.checkConfig());
    }
}
