/*
 * Drives the floating icon through FloatIconManager under Robolectric, finding its windows in the
 * shadow WindowManager's list of added views and feeding it raw MotionEvents. The tests cover the
 * half-hidden icon, the message bubble, a click opening the menu and clearing the red point, a
 * drop on the dock with its keep dialog, and the timed tab strip. Reports are awaited on the
 * LocalReportServer, which setUp clears so earlier events cannot satisfy an await. tearDown closes
 * all views and resets the red point because the manager and IconConfig are shared singletons.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.stubs.LocalReportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatIconManagerTest {

    private Activity activity;
    private LocalReportServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKManager.getInstance().init(activity);
        server = LocalReportServer.start(ConfigReader.getString("YSDK_URL", ""));
        server.clear();
    }

    @After
    public void tearDown() {
        FloatIconManager.getInstance().closeAllViews();
        IconConfig.getInstance().setRedPoint(false);
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Lists the views added through the window manager, read from its Robolectric shadow.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first DefaultIconView among the window views, or null if none is shown.
     */
    private View iconView() {
        for (View view : windowViews()) {
            if (view instanceof DefaultIconView) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and x and y are in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void iconShowsOpensMenuOnClickAndShowsMessages() throws Exception {
        FloatIconManager manager = FloatIconManager.getInstance();
        manager.showIconWindow(null);
        View icon = iconView();
        assertNotNull(icon);
        assertTrue(icon.isShown());
        assertNotNull(server.await("/ysdk/report", "YSDK_Icon_SHOW_ICON", 5000));
        // A negative x means the icon sits partly off the left edge; a second showIconWindow must
        // keep that position.
        int halfHiddenX = ((WindowManager.LayoutParams) icon.getLayoutParams()).x;
        assertTrue(halfHiddenX < 0);
        manager.showIconWindow(null);
        assertEquals(halfHiddenX, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

        manager.updateMsgItem(new MsgItem("m1", "new gift", 0));
        // The bubble is the second child of the icon's first child.
        TextView bubble = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) icon).getChildAt(0)).getChildAt(1);
        assertEquals("new gift", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // The red point is set before the click so that the click clears it and reports
        // icon_red_point to /icon/event.
        IconConfig.getInstance().setRedPoint(true);
        // Down and up at the same point count as a click, which opens the FloatMenu and makes the
        // icon invisible.
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        touch(icon, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(windowViews().stream().anyMatch(v -> v instanceof FloatMenu));
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertFalse(IconConfig.getInstance().hasRedPoint());
        assertNotNull(server.await("/icon/event", "icon_red_point", 5000));
        assertNotNull(server.await("/ysdk/report", "YSDK_Icon_CLICK_ICON", 5000));

        manager.closeAllViews();
        assertTrue(windowViews().stream().noneMatch(v -> v instanceof DefaultIconView || v instanceof FloatMenu));
    }

    @Test
    public void droppingOnTheDockAsksAndKeepingRestoresTheIcon() throws Exception {
        FloatIconManager.getInstance().showIconWindow(null);
        View icon = iconView();
        int height = ViewUtils.getScreenHeight(activity);
        touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
        // Dragging to the screen's bottom edge shows the DockHelper, and releasing there removes
        // it and reports the icon's removal with type=1.
        touch(icon, MotionEvent.ACTION_MOVE, 5, height);
        assertTrue(windowViews().stream().anyMatch(v -> v instanceof DockHelper));
        touch(icon, MotionEvent.ACTION_UP, 5, height);
        assertTrue(windowViews().stream().noneMatch(v -> v instanceof DockHelper));
        assertTrue(server.await("/ysdk/report", "YSDK_Icon_REMOVE_ICON", 5000).body.matches("(.*&)?type=1(&.*)?"));

        // Idling the main looper runs posted work so the close dialog appears; choosing no leaves
        // the icon visible and attached.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_close_no).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getParent());
    }

    @Test
    public void tabStripLeftAloneClosesAndTheIconComesBack() {
        FloatIconManager manager = FloatIconManager.getInstance();
        manager.showIconWindow(null);
        View icon = iconView();
        manager.setMenuConfig(new MenuConfig(Arrays.asList("gift", "news")));
        manager.showFloatTab();
        // After a second the tab strip is shown and the icon's alpha is 0; five more seconds
        // without input close the strip and restore alpha 0.35.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(windowViews().stream().anyMatch(v -> v instanceof FloatTabView));
        assertEquals(0.0F, icon.getAlpha(), 0.001F);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(windowViews().stream().noneMatch(v -> v instanceof FloatTabView));
        assertEquals(0.35F, icon.getAlpha(), 0.001F);
    }

    @Test
    public void aSecondTabReplacesTheFirstAndCloseAllViewsRemovesIt() {
        FloatIconManager manager = FloatIconManager.getInstance();
        manager.showIconWindow(null);
        manager.setMenuConfig(new MenuConfig(Arrays.asList("gift", "news")));
        manager.showFloatTab();
        // A second showFloatTab must leave one tab strip, not two, and closeAllViews must remove
        // it.
        manager.showFloatTab();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, windowViews().stream().filter(v -> v instanceof FloatTabView).count());
        manager.closeAllViews();
        assertTrue(windowViews().stream().noneMatch(v -> v instanceof FloatTabView));
    }
}
