/*
 * Tests SplashAd on a fresh activity per test. showAd shows an ad, takes its view as the last one
 * added to the window manager, and pumps the main looper until the picture is drawn. The tests
 * then drive the countdown, a tap, the skip label or a missing file, and read the reports that
 * reached LocalReportServer.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private Activity activity;
    private LocalReportServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKManager.getInstance().init(activity);
        // LocalReportServer.start opens the server once per process and hands back the same
        // instance afterwards, so clear is needed to drop requests left by earlier tests.
        server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        server.clear();
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View showAd(String imagePath) throws Exception {
        new SplashAd(imagePath, "https://example.com/act").show();
        // show adds the ad as a window view, and the newest window view is taken to be the ad.
        View ad = windowViews().get(windowViews().size() - 1);
        ImageView image = ad.findViewById(R.id.com_tencent_ysdk_ad_imageView);
        // Runs up to 100 rounds of 20 ms, about two seconds, waiting for the picture. The sleep
        // lets work on other threads progress and idle runs what was posted to the main thread.
        // The loop also stops once the view is detached.
        for (int i = 0; i < 100 && image.getDrawable() == null && ad.getParent() != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    private String imageFile() throws Exception {
        File file = new File(activity.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4 by 4 PNG, so the ad gets a decodable picture.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void adShowsCountsDownAndHidesAfterThreeSeconds() throws Exception {
        View ad = showAd(imageFile());
        assertNotNull(ad.getParent());
        TextView jump = ad.findViewById(R.id.com_tencent_ysdk_ad_jumpover);
        // One second of looper time brings the skip label's count down to 1. Two more seconds,
        // three in all, hide the ad and send the jump-over report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("跳过 1", jump.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(server.await("/ysdk/report", 5000).body.contains("event=YSDK_AD_JUMP_OVER_AD"));
    }

    @Test
    public void tappingThePictureOpensTheActionAndReportsIt() throws Exception {
        View ad = showAd(imageFile());
        ad.findViewById(R.id.com_tencent_ysdk_ad_imageView).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/act", started.getDataString());
        // await scans every recorded request, so the action and click reports match in either
        // order.
        assertNotNull(server.await("/ysdk/report", "event=YSDK_ACTION", 5000));
        assertNotNull(server.await("/ysdk/report", "event=YSDK_AD_CLICK_AD", 5000));
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void skipAndMissingImageBothHideTheAd() throws Exception {
        View ad = showAd(imageFile());
        ad.findViewById(R.id.com_tencent_ysdk_ad_jumpover).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(!windowViews().contains(ad));

        // No file exists at this path, so no picture loads and showAd's loop runs until its round
        // limit or until the view is detached.
        View missing = showAd(new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals(View.GONE, missing.getVisibility());
    }
}
