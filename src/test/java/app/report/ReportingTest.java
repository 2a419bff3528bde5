/*
 * Robolectric tests of report sending against a local stub server at the YSDK_URL address. Each
 * test initializes YSDKManager with a built activity and triggers a report. It then waits up to 5
 * seconds for a request at the expected path and checks its query or form body. The tests cover an
 * offer log key, an empty key being skipped, and a message-bar event carrying the logged-in
 * platform and openid.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.LoginManager;
import com.tencent.ysdk.shell.MsgBarReporter;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    private LocalReportServer server;

    @Before
    public void setUp() throws Exception {
        // The manager needs an activity before reporters or login can read context or settings.
        YSDKManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        // Clearing recorded requests means await sees only what this test sends.
        server.clear();
    }

    @Test
    public void offerReportSendsOneKeyAndLogsTheReply() throws Exception {
        new OfferReporter().addLogKey("pay_click");
        LocalReportServer.Request request = server.await("/cgi-bin/log_data.fcg", 5000);
        assertNotNull(request);
        assertEquals("offer_id=1450000001", request.query);
        assertEquals("pay_click=", request.body);
        // The reply is logged after a background send, so the test polls up to 50 times at 100 ms,
        // about 5 seconds, for the first log line.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("MidasPlugin.jar APDataReportAns").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("report ok", ShadowLog.getLogsForTag("MidasPlugin.jar APDataReportAns").get(0).msg);
    }

    @Test
    public void emptyLogKeySendsNothing() throws Exception {
        OfferReporter reporter = new OfferReporter();
        // If the empty key sent anything, it would be the first request on this path. The
        // assertion that the first body is "second=" shows it was skipped.
        reporter.addLogKey("");
        reporter.addLogKey("second");
        assertEquals("second=", server.await("/cgi-bin/log_data.fcg", 5000).body);
    }

    @Test
    public void msgBarEventCarriesLoginAndVersion() throws Exception {
        LoginManager.getInstance().startLogin(ePlatform.WX);
        // The test polls up to 500 times at 10 ms, idling the main looper each time so posted
        // login callbacks run, until the login result reports the WX platform.
        for (int i = 0; i < 500 && LoginManager.getInstance().getLoginRet().platform != ePlatform.WX.val(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MsgBarReporter.reportPageIn("m1", "b1");
        LocalReportServer.Request request = server.await("/ysdk/report", 5000);
        assertNotNull(request);
        assertTrue(request.body, request.body.contains("event=YSDK_MsgBar_PageIn"));
        assertTrue(request.body.contains("msg_version=1"));
        assertTrue(request.body.contains("msg_id=m1"));
        assertTrue(request.body.contains("platform=1"));
        assertTrue(request.body.contains("openid=openid_1"));
        // Logging out keeps this login from carrying into later tests.
        LoginManager.getInstance().logout();
    }
}
