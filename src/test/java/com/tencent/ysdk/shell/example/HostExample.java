package com.tencent.ysdk.shell.example;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import app.report.OfferReporter;

import com.tencent.ysdk.shell.ChannelResolver;
import com.tencent.ysdk.shell.ConfigCheckBase;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.DeviceInfo2;
import com.tencent.ysdk.shell.MsgBarReporter;
import com.tencent.ysdk.shell.SplashAd;
import com.tencent.ysdk.shell.UpdateSdkManager;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: a game app hosting the SDK. Run with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's own activity: it hands itself to the SDK when created. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            YSDKManager.getInstance().init(this);
        }
    }

    @Test
    public void runGame() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        YSDKManager sdk = YSDKManager.getInstance();
        System.out.println("qq app id: " + sdk.getQqAppId() + ", offer id: " + sdk.getOfferId() + ", channel: " + sdk.getChannel());
        System.out.println("manifest check errors: " + ConfigCheckBase.checkConfig());
        System.out.println("channel name: " + ChannelResolver.getChannelName());
        System.out.println("device: " + DeviceInfo2.brand + " " + DeviceInfo2.model + ", sdk " + DeviceInfo2.sdkVersion);
        UpdateSdkManager.getInstance().init(sdk.getAppContext());
        System.out.println("update sdk info: " + UpdateSdkManager.getInstance().getUpdateSdkInfo());

        LocalReportServer server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        new OfferReporter().addLogKey("pay_click");
        System.out.println("offer report received: " + server.await("/cgi-bin/", 5000));
        MsgBarReporter.reportPageIn("msg1", "business1");
        System.out.println("msg bar report received: " + server.await("/ysdk/report", 5000));

        File adImage = new File(sdk.getAppContext().getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(adImage)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.clear();
        new SplashAd(adImage.getPath(), "https://example.com/event").show();
        for (int i = 0; i < 50 && server.await("/ysdk/report", 0) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        System.out.println("splash ad shown and timed out, report received: " + server.await("/ysdk/report", 5000));
    }
}
