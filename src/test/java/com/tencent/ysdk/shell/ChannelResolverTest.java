/*
 * Checks how ChannelResolver names the channel from shared preferences, a system property and
 * EnvConfig's login info, and how EnvConfig parses that login info into cloud state and login
 * platforms. setUp and tearDown set login info to empty so cloud state left by one test cannot
 * change the next.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ChannelResolverTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKManager.getInstance().init(activity);
        EnvConfig.getInstance().setLoginInfo("");
    }

    @After
    public void tearDown() {
        EnvConfig.getInstance().setLoginInfo("");
    }

    @Test
    public void plainDeviceIsNormalAndOnlyStringYybWdCounts() {
        assertEquals("normal", ChannelResolver.getChannelName());
        // An int under key_yyb_wd leaves the channel normal; only the string "yyb_wd" switches it.
        activity.getSharedPreferences(SpStore.NAME, Context.MODE_PRIVATE).edit().putInt("key_yyb_wd", 1).commit();
        assertEquals("normal", ChannelResolver.getChannelName());
        activity.getSharedPreferences(SpStore.NAME, Context.MODE_PRIVATE).edit().putString("key_yyb_wd", "yyb_wd").commit();
        assertEquals("yyb_wd", ChannelResolver.getChannelName());
    }

    @Test
    public void cloudEnvWinsOverEmulator() {
        // The emulator property alone gives syzs_emu; once login info marks a cloud environment,
        // cloudgame is returned instead, so the cloud check comes first.
        ShadowSystemProperties.override("ro.syzs.emu.version", "3");
        assertEquals("syzs_emu", ChannelResolver.getChannelName());
        EnvConfig.getInstance().setLoginInfo("{\"guid\":\"g1\",\"loginMode\":2}");
        assertEquals("cloudgame", ChannelResolver.getChannelName());
    }

    @Test
    public void loginInfoSetsCloudEnvAndPlatforms() {
        EnvConfig.getInstance().setLoginInfo("{\"guid\":\"g1\",\"loginMode\":2}");
        assertTrue(EnvConfig.getInstance().isCloudEnv());
        assertEquals(2, EnvConfig.getInstance().getSupportLoginPlatforms());
        // Login info without loginMode gives platforms 0, while text that is not JSON clears the
        // cloud flag and gives 6.
        EnvConfig.getInstance().setLoginInfo("{\"guid\":\"g1\"}");
        assertEquals(0, EnvConfig.getInstance().getSupportLoginPlatforms());
        EnvConfig.getInstance().setLoginInfo("not json");
        assertFalse(EnvConfig.getInstance().isCloudEnv());
        assertEquals(6, EnvConfig.getInstance().getSupportLoginPlatforms());
    }
}
