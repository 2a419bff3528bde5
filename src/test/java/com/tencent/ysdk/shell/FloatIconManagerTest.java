package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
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
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View iconView() {
        for (View view : windowViews()) {
            if (view instanceof DefaultIconView) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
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

        manager.updateMsgItem(new MsgItem("m1", "new gift", 0));
        TextView bubble = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) icon).getChildAt(0)).getChildAt(1);
        assertEquals("new gift", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());

        IconConfig.getInstance().setRedPoint(true);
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
        touch(icon, MotionEvent.ACTION_MOVE, 5, height);
        assertTrue(windowViews().stream().anyMatch(v -> v instanceof DockHelper));
        touch(icon, MotionEvent.ACTION_UP, 5, height);
        assertTrue(windowViews().stream().noneMatch(v -> v instanceof DockHelper));
        assertNotNull(server.await("/ysdk/report", "YSDK_Icon_REMOVE_ICON", 5000));

        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_close_no).performClick();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getParent());
    }

    @Test
    public void edgeIsTopBottomOrNearerSide() {
        View view = new View(activity);
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        Rect bounds = new Rect(0, 0, 1000, 2000);
        assertEquals(EdgeCalculator.TOP, EdgeCalculator.calculate(view, 500, 50, bounds));
        assertEquals(EdgeCalculator.BOTTOM, EdgeCalculator.calculate(view, 500, 1850, bounds));
        assertEquals(EdgeCalculator.LEFT, EdgeCalculator.calculate(view, 100, 900, bounds));
        assertEquals(EdgeCalculator.RIGHT, EdgeCalculator.calculate(view, 800, 900, bounds));
    }

    @Test
    public void dockTakesOnlyAnIconAtTheBottomWhileEnabled() {
        DockHelper dock = new DockHelper(activity);
        View icon = new View(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = 100;
        params.y = ViewUtils.getScreenHeight(activity) - 50;
        icon.setLayoutParams(params);
        assertFalse(dock.isInDockArea(icon));
        dock.enabled = true;
        assertTrue(dock.isInDockArea(icon));
        params.y = 0;
        assertFalse(dock.isInDockArea(icon));
    }
}
