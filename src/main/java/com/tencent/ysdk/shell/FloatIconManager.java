/*
 * Manages a floating icon window drawn over the current activity, plus a bottom dock that
 * dismisses the icon when it is dropped there, a float menu panel and a slide-out tab. A lazily
 * built singleton keeps one shared icon LayoutParams object from getIconParams. Drag callbacks,
 * moves, tab placement and stats all read and mutate that object. ensureViewsCreated builds the
 * icon view, position helper and layout updaters that most other methods dereference, so it runs
 * first on most entry paths. On release, a drag either drops the icon into the dock, hiding it
 * directly or through a confirm dialog, or leaves it at the release point with its edge recorded.
 * A click opens the menu through refreshFloatIcon, and showFloatTab swaps the icon for an animated
 * tab whose callbacks fade the icon back.
 */
package com.tencent.ysdk.shell;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKManager;
import com.tencent.ysdk.shell.framework.web.browser.H5LoadTask;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class FloatIconManager
{

    /**
     * Dock view shown at the bottom while dragging; isInDockArea decides whether a release hides
     * the icon. closeAllViews detaches it and sets it to null.
     */
    private DockHelper dockHelper;
    private Context context;
    /**
     * Null until ensureViewsCreated runs and null again after closeAllViews, which is why the
     * listeners check it before use.
     */
    private IconView iconView;
    private PositionHelper positionHelper;
    /**
     * Holds the WindowLayoutUpdater built in ensureViewsCreated; refreshFloatIcon calls update on
     * it before the menu opens.
     */
    private IconLayoutUpdater viewHelper;
    private TaskExecutor taskExecutor;
    private FloatMenu floatMenu;
    private MenuConfig menuConfig;
    /**
     * Set by showWithSources and passed to DefaultIconView only when the icon is first built.
     * buildStatsMap reads it when the icon's source type is neither 1 nor 2.
     */
    private IconSource fallbackSource;
    /**
     * Guard for ensureViewsCreated; it is cleared only by closeAllViews, so the helpers and icon
     * are built once per manager instance.
     */
    private boolean iconCreated;
    /**
     * Set by showWithSources; buildStatsMap reads its name and flashed state when the icon's
     * source type is 1.
     */
    public IconSource iconSource;
    private View pendingView;
    private WindowManager windowManager;
    /**
     * Icon position captured at drag start and in updateMsgItem. Close-confirm cancellation and
     * resetIconPosition restore the icon to it, and move stats report it as the previous position.
     */
    private Point lastPosition;
    /**
     * The single window params object for the icon, built lazily by getIconParams. The drag
     * handler, layout updater and position helper all receive this same object, so a change made
     * through any of them applies to the icon window.
     */
    private LayoutParams iconParams;
    /**
     * The current slide-out tab; showFloatTab removes any attached tab and replaces this reference
     * each time it runs.
     */
    private FloatTabView tabView;

    private void updateTabPivot()
    {
        // Posted so it runs after the tab has been laid out and getWidth is known. With the icon
        // on the right half (for example x 700 on a 1080-wide screen, past 540), the pivot sits at
        // the tab's right edge, so scaleX grows toward the left.
        tabView.post(new Runnable() {

            @Override
            public void run()
            {
                if (getIconParams().x > ViewUtils.getScreenWidth(context) * 0.5D)
                {
                    tabView.setPivotX(tabView.getWidth());
                } else
                {
                    tabView.setPivotX(0.0F);
                }
                tabView.setPivotY(0.0F);
            }

        });
    }

    /**
     * Reached only through getInstance. The three listeners are created first, and the helpers
     * they use are assigned afterwards; the listeners only touch those helpers when events fire
     * later.
     */
    private FloatIconManager()
    {
        lastPosition = new Point();
        positionListener = new PositionHelper.PositionListener() {

            @Override
            public void onDragStart()
            {
                // Saves the starting position so onNoCloseClick can put the icon back, and so move
                // stats can report the position before and after the drag.
                if (iconView != null)
                {
                    LayoutParams layoutparams = getIconParams();
                    lastPosition.x = layoutparams.x;
                    lastPosition.y = layoutparams.y;
                }
            }

            @Override
            public void onDragMove(int x, int y)
            {
                // Each move step places the icon window without saving it and shows the dock,
                // highlighting the dock when the icon is over it.
                if (iconView != null)
                {
                    iconView.onMoveStart();
                }
                moveIconTo(x, y);
                showDock(x, y);
            }

            @Override
            public void onDragEnd(int x, int y, int edge)
            {
                if (iconView == null)
                {
                    return;
                }
                iconView.onMoveEnd();
                iconView.resetState();
                // The dock test uses where the icon view sits after the last move. A drop inside
                // hides the icon; elsewhere the icon stays at the release point with the edge the
                // drag reported.
                if (dockHelper.isInDockArea(iconView.getView()))
                {
                    // In the shown calls, type 0 comes from refreshFloatIcon, 1 from this dock
                    // drop and 2 from onCloseClick. The value only goes into the removal report.
                    hideIconWindow(1);
                    refreshIconVisibility();
                } else
                {
                    moveIconTo(x, y);
                    iconView.setEdge(edge);
                    iconView.updateState(false, iconView);
                }
                reportIconMove();
                // The dock is detached after every release, whether or not the icon was dropped in
                // it.
                setViewAttached(dockHelper, false);
                notifyStateChange();
            }

            @Override
            public void onCancel()
            {
                if (iconView != null)
                {
                    iconView.resetState();
                }
                setViewAttached(dockHelper, false);
            }

            @Override
            public void onClick(View view)
            {
                Logger.debug("YSDK MyWindowManager", "onClick");
                // Clicks that arrive while an animation on the icon has started are ignored, so a
                // click during an animation does not open the menu.
                if (view.getAnimation() != null && view.getAnimation().hasStarted())
                {
                    return;
                }
                if (floatMenu != null)
                {
                    // Preselects the tab the icon points at, before refreshFloatIcon opens the
                    // menu.
                    floatMenu.setSelectedTab(iconView.getTargetTab());
                }
                if (YSDKManager.getInstance().isDebugEnabled())
                {
                    floatMenu.showDebugInfo();
                }
                refreshFloatIcon();
            }

        };
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                // Compares the activity's current orientation with the mode the menu was last
                // shown in. On a change, hideFloatWindow detaches the menu and unregisters this
                // listener, and 10 ms later refreshFloatIcon shows the menu again. showFloatWindow
                // then registers the listener again after 100 ms.
                if (floatMenu == null)
                {
                    return;
                }
                boolean landscape = isLandscape(YSDKManager.getInstance().getActivity());
                if (landscape != floatMenu.isLandscapeMode())
                {
                    Logger.debug("YSDK MyWindowManager", "\u6A2A\u7AD6\u5C4F\u53D1\u751F\u53D8\u5316");
                    hideFloatWindow();
                    TaskExecutor.getInstance().postDelayed(new Runnable() {

                        @Override
                        public void run()
                        {
                            refreshFloatIcon();
                        }

                    }, 10);
                }
                Logger.debug("YSDK MyWindowManager", "\u5C4F\u5E55\u65B9\u5411\u53D1\u751F\u53D8\u5316");
            }

        };
        menuListener = new MenuListener() {

            @Override
            public void onNoCloseClick()
            {
                Logger.debug("YSDK MyWindowManager", "onNoCloseClick");
                if (iconView == null)
                {
                    return;
                }
                // The user declined closing, so the icon's state is restored. Visibility is set
                // before the move because moveIconWindow skips icons that are not VISIBLE. The
                // move saves lastPosition as the stored location.
                iconView.restore();
                iconView.resetState();
                iconView.getView().setVisibility(View.VISIBLE);
                moveIconWindow(lastPosition.x, lastPosition.y, true, false);
                iconView.updateState(false, iconView);
            }

            @Override
            public void onCloseClick()
            {
                // Confirmed close reports type 2, and the icon view is set to GONE without being
                // removed from the window manager.
                hideIconWindow(2);
                if (iconView != null)
                {
                    iconView.getView().setVisibility(View.GONE);
                }
            }

        };
        // Views are built with the plugin context, while getWindowManager takes its manager from
        // the activity.
        context = YSDKManager.getInstance().getPluginContext();
        taskExecutor = TaskExecutor.getInstance();
        floatMenu = new FloatMenu(context);
        dockHelper = new DockHelper(context);
        notchEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private WindowManager.LayoutParams buildTabParams()
    {
        LayoutParams iconLayoutParams = getIconParams();
        LayoutParams tabParams = createTabParams();
        // An icon on the right half gives the tab gravity END, so its x (0 from createBaseParams)
        // counts from the right screen edge. On the left half, x 0 puts the tab against the left
        // edge.
        if (iconLayoutParams.x > ViewUtils.getScreenWidth(context) * 0.5D)
        {
            tabParams.gravity = Gravity.TOP | Gravity.END;
        } else
        {
            tabParams.x = 0;
        }
        // The top and bottom edges pin the tab 44dp from the top, or two 44dp rows above the
        // bottom. Other edges line the tab up with the icon's y.
        if (iconView.getEdge() == EdgeCalculator.TOP)
        {
            tabParams.y = ViewUtils.dipToPx(context, 44F);
        } else
        if (iconView.getEdge() == EdgeCalculator.BOTTOM)
        {
            tabParams.y = ViewUtils.getScreenHeight(context) - ViewUtils.dipToPx(context, 44F) * 2;
        } else
        {
            tabParams.y = iconLayoutParams.y;
        }
        return tabParams;
    }

    private WindowManager.LayoutParams createTabParams()
    {
        // Tab windows share the base type, format and top-left gravity, with wrap-content width
        // and a fixed 48dp height.
        LayoutParams layoutparams = createBaseParams();
        layoutparams.width = LayoutParams.WRAP_CONTENT;
        layoutparams.height = ViewUtils.dipToPx(context, 48F);
        return layoutparams;
    }

    /**
     * Tears down each window this manager owns. removeView failures are swallowed because a view
     * may never have been attached. Clearing instance makes the next getInstance build a fresh
     * manager with new helpers.
     */
    public void closeAllViews()
    {
        Logger.debug("YSDK MyWindowManager", "closeAllView");
        if (iconView != null)
        {
            iconView.getView().setVisibility(View.GONE);
            iconView.resetState();
            try
            {
                getWindowManager().removeView(iconView.getView());
            }
            catch (Exception exception) { }
            iconView = null;
            iconCreated = false;
        }
        if (floatMenu != null)
        {
            floatMenu.setVisibility(View.GONE);
            floatMenu.release();
            try
            {
                getWindowManager().removeView(floatMenu);
            }
            catch (Exception exception) { }
            floatMenu = null;
        }
        if (dockHelper != null)
        {
            dockHelper.setVisibility(View.GONE);
            try
            {
                getWindowManager().removeView(dockHelper);
            }
            catch (Exception exception) { }
            dockHelper = null;
        }
        try
        {
            removeTabView();
        }
        catch (Exception exception) { }
        instance = null;
    }

    public int getTabIndex(String tabKey)
    {
        // Returns -1 once closeAllViews has released the menu.
        if (floatMenu == null)
        {
            return -1;
        } else
        {
            return floatMenu.getTabIndex(tabKey);
        }
    }

    public WindowManager getWindowManager()
    {
        // Taken from whichever activity is current on the first call and cached from then on.
        if (windowManager == null)
        {
            windowManager = (WindowManager) YSDKManager.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public void hideFloatWindow()
    {
        // Detaches the menu window and also unregisters the rotation listener, so orientation
        // changes are no longer watched while the menu is hidden.
        Logger.debug("YSDK MyWindowManager", "hideFloatWindow");
        if (floatMenu != null)
        {
            setViewAttached(floatMenu, false);
        }
        removeRotationListener();
    }

    private void clearRedPoint()
    {
        // Acts only while the flag is set, so the red-point event is reported once for each red
        // point, and the flag is cleared first.
        if (IconConfig.getInstance().hasRedPoint())
        {
            IconConfig.getInstance().setRedPoint(false);
            iconView.setRedPointVisible(false);
            reportIconEvent("icon_red_point");
        }
    }

    public static FloatIconManager getInstance()
    {
        // Double-checked locking on the volatile instance field, so concurrent first calls build
        // one manager.
        if (instance == null)
        {
            synchronized (FloatIconManager.class)
            {
                if (instance == null)
                {
                    instance = new FloatIconManager();
                }
            }
        }
        return instance;
    }

    /**
     * Formats positions as "{x,y}" strings. For example, a drag from (0,276) to (900,276) gives
     * iconPrePosition "{0,276}" and iconAftPosition "{900,276}".
     */
    private Map buildPositionStats()
    {
        HashMap hashmap = new HashMap();
        hashmap.put("iconPrePosition", "{" + lastPosition.x + "," + lastPosition.y + "}");
        LayoutParams layoutparams = getIconParams();
        hashmap.put("iconAftPosition", "{" + layoutparams.x + "," + layoutparams.y + "}");
        hashmap.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
        return hashmap;
    }

    /**
     * When the icon reports a layout change, its current size is copied into both the window
     * params and the view's own params, and the window is then relaid out. Returns true only when
     * that resize ran.
     */
    private boolean updateIconLayout()
    {
        if (iconView == null)
        {
            return false;
        }
        if (iconView.getLayoutChange() != 0)
        {
            LayoutParams windowParams = getIconParams();
            windowParams.width = iconView.getViewWidth();
            windowParams.height = iconView.getViewHeight();
            ViewGroup.LayoutParams viewParams = iconView.getView().getLayoutParams();
            viewParams.width = iconView.getViewWidth();
            viewParams.height = iconView.getViewHeight();
            iconView.getView().setLayoutParams(viewParams);
            getWindowManager().updateViewLayout(iconView.getView(), windowParams);
            return true;
        } else
        {
            return false;
        }
    }

    private void refreshIconVisibility()
    {
        // With the confirm dialog disabled, the icon is set to GONE at once. Otherwise the dialog
        // decides through menuListener's close and no-close callbacks.
        if (!CloseConfirmDialog.isEnabled())
        {
            if (iconView != null)
            {
                iconView.getView().setVisibility(View.GONE);
            }
        } else
        {
            DialogHelper.show(new CloseConfirmDialog(YSDKManager.getInstance().getActivity(), menuListener));
        }
    }

    public void refreshTab(int tabIndex)
    {
        // Only a menu that is currently shown switches tabs; otherwise the call does nothing.
        if (floatMenu != null && floatMenu.isShown())
        {
            floatMenu.switchTab(tabIndex);
        }
    }

    public LayoutParams createBaseParams()
    {
        // Each window here is a sub-window of the activity's window with a translucent format.
        // Top-left gravity makes x and y offsets from the top-left corner unless a caller changes
        // the gravity.
        LayoutParams layoutparams = new LayoutParams(LayoutParams.FIRST_SUB_WINDOW);
        if (Build.VERSION.SDK_INT > 28)
        {
            com.tencent.midas.plugin.h_2.a(layoutparams, 1);
        }
        layoutparams.format = PixelFormat.TRANSLUCENT;
        layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
        return layoutparams;
    }

    /**
     * Builds the views if needed, then hands the URL to the menu and returns the menu's task.
     */
    public H5LoadTask loadUrlAsync(String url)
    {
        Logger.debug("YSDK MyWindowManager", "loadUrlInH5Async");
        ensureViewsCreated();
        return floatMenu.loadUrl(url);
    }

    /**
     * Without an icon, the map holds source "0", an empty name and is_flashed "1". Source type 1
     * gives "2" with details from iconSource, type 2 gives "3" with no details, and any other type
     * keeps "0" with details from fallbackSource.
     */
    public Map buildStatsMap()
    {
        String sourceName = "";
        String source = "0";
        boolean flashed = true;
        if (iconView != null)
        {
            if (iconView.getSourceType() == 1)
            {
                source = "2";
                if (iconSource != null)
                {
                    sourceName = iconSource.getName();
                    flashed = iconSource.isFlashed();
                }
            } else
            if (iconView.getSourceType() == 2)
            {
                source = "3";
            } else
            if (fallbackSource != null)
            {
                sourceName = fallbackSource.getName();
                flashed = fallbackSource.isFlashed();
            }
        }
        HashMap hashmap = new HashMap();
        hashmap.put("icon_source_name", sourceName);
        hashmap.put("is_flashed", flashed ? "1" : "0");
        hashmap.put("icon_source", source);
        return hashmap;
    }

    /**
     * Registered only when the activity's declared orientation allows rotation. Removing the
     * listener before adding it keeps repeated calls from stacking duplicate listeners.
     */
    private void registerLayoutListener()
    {
        Activity activity = YSDKManager.getInstance().getActivity();
        if (isActivityRotationAllowed(activity))
        {
            ViewTreeObserver viewtreeobserver = activity.getWindow().getDecorView().getViewTreeObserver();
            viewtreeobserver.removeOnGlobalLayoutListener(layoutListener);
            viewtreeobserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Drag moves use the standard flags and are not saved to storage.
     */
    private void moveIconTo(int x, int y)
    {
        moveIconWindow(x, y, false, false);
    }

    private void updateIconImage(final String iconUrl)
    {
        // Empty or null URLs are logged and skipped before any view is built.
        if (TextUtils.isEmpty(iconUrl))
        {
            Logger.warn("YSDK MyWindowManager", "Icon URL is Empty can`t update");
            return;
        }
        ensureViewsCreated();
        if (!TextUtils.isEmpty(iconUrl))
        {
            // The download and decode run on the task executor. A null bitmap, or an icon released
            // in the meantime, is ignored. Any failure, including a bad URL, is logged, and
            // try-with-resources closes the stream.
            taskExecutor.execute(new Runnable() {

                @Override
                public void run()
                {
                    try
                    {
                        Bitmap bitmap;
                        try (InputStream in = new URL(iconUrl).openStream())
                        {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        if (bitmap != null && iconView != null)
                        {
                            iconView.setIconBitmap(bitmap);
                        }
                    }
                    catch (Exception exception)
                    {
                        Logger.logException("YSDK MyWindowManager", exception);
                    }
                }

            });
        }
    }

    public void refreshAfterTabClick(int tabIndex)
    {
        floatMenu.setSelectedTab(tabIndex);
        refreshFloatIcon();
    }

    public JSONObject getTabJson()
    {
        return floatMenu.getTabJson();
    }

    /**
     * Synchronized with showWithSources. An existing icon is only refreshed. In the cloud
     * environment nothing is shown. The config checks run after the views are built, so disabled
     * configs still create the icon without showing it.
     */
    public synchronized void showIconWindow(String iconUrl)
    {
        Logger.debug("YSDK MyWindowManager", "showIconWindow");
        if (iconView != null)
        {
            iconView.refresh();
            return;
        }
        if (EnvConfig.getInstance().isCloudEnv())
        {
            return;
        }
        ensureViewsCreated();
        if (!IconConfig.getInstance().isIconEnabled())
        {
            Logger.debug("YSDK MyWindowManager", "icon can't be showed by config ");
            return;
        }
        if (!IconConfig.getInstance().isSandboxEnabled())
        {
            Logger.debug("YSDK MyWindowManager", "icon can't be showed by sandbox config ");
            return;
        }
        floatMenu.prepare();
        // The dock gets full-width bottom params here; setViewAttached adds it with these params
        // later, during a drag.
        LayoutParams dockParams = createBaseParams();
        dockParams.gravity = Gravity.BOTTOM;
        dockParams.width = LayoutParams.MATCH_PARENT;
        dockParams.height = LayoutParams.WRAP_CONTENT;
        dockHelper.setLayoutParams(dockParams);
        dockHelper.enabled = true;
        LayoutParams iconLayoutParams = getIconParams();
        // The edge is taken from the stored position, then correctIconLocation snaps the icon onto
        // that edge before the window is added or updated.
        int edge = EdgeCalculator.calculate(iconView.getView(), iconLayoutParams.x, iconLayoutParams.y, positionHelper.getBounds());
        iconView.setEdge(edge);
        Point point = new Point(iconLayoutParams.x, iconLayoutParams.y);
        correctIconLocation(point);
        iconLayoutParams.x = point.x;
        iconLayoutParams.y = point.y;
        iconView.getView().setLayoutParams(iconLayoutParams);
        // A parent means the window is already attached, so it is updated instead of added a
        // second time.
        if (iconView.getView().getParent() != null)
        {
            getWindowManager().updateViewLayout(iconView.getView(), iconLayoutParams);
        } else
        {
            getWindowManager().addView(iconView.getView(), iconLayoutParams);
        }
        if (!IconImageGuard.isBlocked())
        {
            updateIconImage(iconUrl);
        }
        // The red-point flag is read once so the view and the show report agree.
        boolean redPoint = IconConfig.getInstance().hasRedPoint();
        iconView.setRedPointVisible(redPoint);
        iconView.getView().setVisibility(View.VISIBLE);
        iconView.onShown();
        Map map = new HashMap();
        map.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
        map.put("redpoint_status", redPoint ? "1" : "0");
        map.putAll(buildStatsMap());
        StatReporter.report("YSDK_Icon_SHOW_ICON", 0, "showIconWindow", map, ReportAction.Show, "icon");
    }

    private void showDock(int x, int y)
    {
        // Does nothing after closeAllViews has released the dock. setViewAttached adds the dock
        // only while it is unattached, so calling this on every move step is cheap.
        if (dockHelper == null)
        {
            return;
        }
        setViewAttached(dockHelper, true);
        getIconParams();
        dockHelper.setHighlighted(dockHelper.isInDockArea(iconView.getView()));
        setViewAttached(pendingView, true);
    }

    public void hideIconWindow(int type)
    {
        // The removal report is sent even when there is no icon to hide.
        Logger.debug("YSDK MyWindowManager", "hideIconWindow");
        if (iconView != null)
        {
            iconView.hide();
        }
        HashMap hashmap = new HashMap();
        hashmap.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
        hashmap.put("type", String.valueOf(type));
        StatReporter.report("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", hashmap, ReportAction.Click, "icon");
    }

    /**
     * The arguments are passed as (tabParams.y, icon x). The tab grows in while the icon fades
     * out. Once the fade ends, an icon on the top or bottom edge is moved to the left or right
     * screen side and that position is saved.
     */
    private void animateIconToEdge(final int y, final int x)
    {
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(tabView, "scaleX", 0.0F, 1.0F);
        scaleAnimator.setDuration(350L);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tabView, "alpha", 0.0F, 1.0F);
        alphaAnimator.setDuration(350L);
        AnimatorSet animatorset = new AnimatorSet();
        animatorset.playTogether(scaleAnimator, alphaAnimator);
        animatorset.start();
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(iconView.getView(), "alpha", 0.35F, 0.0F);
        iconAnimator.setDuration(350L);
        iconAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator)
            {
                super.onAnimationEnd(animator);
                iconView.resetState();
                iconView.updateState(false, iconView);
                if (iconView.getEdge() == EdgeCalculator.TOP || iconView.getEdge() == EdgeCalculator.BOTTOM)
                {
                    // Only icons on the top or bottom edge move to a side. For example, with x
                    // past half the screen, decor width 2340, icon width 120 and navigation bar
                    // height 130, targetX is 2340 - 120 - 130 = 2090; otherwise targetX is 0.
                    int targetX = 0;
                    if (x > ViewUtils.getScreenWidth(context) * 0.5D)
                    {
                        int decorWidth = ViewUtils.getDecorViewWidth(YSDKManager.getInstance().getActivity());
                        int navBarHeight = ViewUtils.getNavigationBarHeight(YSDKManager.getInstance().getActivity());
                        targetX = decorWidth - iconView.getViewWidth() - navBarHeight;
                    }
                    moveIconWindow(targetX, y, true, false);
                }
                // The icon ends transparent and INVISIBLE, so animateIconFade must make it visible
                // again when the tab closes.
                iconView.getView().setAlpha(0.0F);
                iconView.getView().setVisibility(View.INVISIBLE);
            }

        });
        iconAnimator.start();
    }

    private void moveIconWindow(int x, int y, boolean saveLocation, boolean noLimits)
    {
        // Hidden or missing icons are not moved, so callers that want a move must make the icon
        // VISIBLE first.
        if (iconView == null || iconView.getView().getVisibility() != View.VISIBLE)
        {
            return;
        }
        LayoutParams layoutparams = getIconParams();
        layoutparams.x = x;
        layoutparams.y = y;
        // FLAG_LAYOUT_NO_LIMITS additionally lets the window extend beyond the screen bounds
        if (noLimits)
        {
            layoutparams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else
        {
            layoutparams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        // The edge is computed from the new coordinates before the window update and stored on the
        // icon after it. A saved location is keyed by the logged-in open_id.
        int edge = EdgeCalculator.calculate(iconView.getView(), layoutparams.x, layoutparams.y, positionHelper.getBounds());
        getWindowManager().updateViewLayout(iconView.getView(), layoutparams);
        iconView.setEdge(edge);
        if (saveLocation)
        {
            IconLocationStore.save(LoginManager.getInstance().getLoginRet().open_id, layoutparams.x, layoutparams.y);
        }
    }

    private void reportIconEvent(String event)
    {
        // Queues a request carrying the login's open_id, access token and platform.
        // handleTabConfig passes the whole tab config string as the event.
        UserLoginRet userloginret = LoginManager.getInstance().getLoginRet();
        IconEventRequest request = new IconEventRequest(userloginret.open_id, userloginret.getAccessToken(), ePlatform.getEnum(userloginret.platform), event);
        RequestQueue.getInstance().add(request);
    }

    private static boolean containsFloatTab(String tabConfig)
    {
        // Matches whole comma-separated tokens only: "home,float_tab" is true, while "float_tabs"
        // is false.
        String[] tabs = tabConfig.split(",");
        for (String tab : tabs)
        {
            if (tab.equals("float_tab"))
            {
                return true;
            }
        }
        return false;
    }

    private void correctIconLocation(Point point)
    {
        // Each case pins one coordinate to its edge, lets the position helper adjust the point,
        // then shifts it by half the icon size outward. For example, RIGHT with decor width 2340,
        // icon width 120 and navigation bar 130 starts at 2090 and, if left unadjusted, ends at
        // 2150.
        int decorWidth = ViewUtils.getDecorViewWidth(YSDKManager.getInstance().getActivity());
        int decorHeight = ViewUtils.getDecorViewHeight(YSDKManager.getInstance().getActivity());
        int navBarHeight = ViewUtils.getNavigationBarHeight(YSDKManager.getInstance().getActivity());
        int edge = iconView.getEdge();
        Logger.debug("YSDK MyWindowManager", "iconViewLocationInitCorrect edge = " + edge);
        switch (edge)
        {
        // The default branch covers the left edge and any edge value not listed below.
        default:
            point.x = 0;
            layoutViewAt(iconView.getView(), point);
            point.x = (int)(point.x - iconView.getViewWidth() / 2.0F);
            break;

        case EdgeCalculator.RIGHT:
            point.x = decorWidth - iconView.getViewWidth() - navBarHeight;
            layoutViewAt(iconView.getView(), point);
            point.x = (int)(point.x + iconView.getViewWidth() / 2.0F);
            break;

        case EdgeCalculator.TOP:
            point.y = 0;
            layoutViewAt(iconView.getView(), point);
            point.y = (int)(point.y - iconView.getViewHeight() / 2.0F);
            break;

        case EdgeCalculator.BOTTOM:
            point.y = decorHeight - iconView.getViewHeight();
            layoutViewAt(iconView.getView(), point);
            point.y = (int)(point.y + iconView.getViewHeight() / 2.0F);
            break;
        }
        Logger.debug("YSDK MyWindowManager", "iconViewLocationInitCorrect location = " + point.toString());
    }

    public void setTabFlag(boolean showTabs)
    {
        // Builds the views if needed so the menu exists before its flag is set.
        ensureViewsCreated();
        floatMenu.setTabFlag(showTabs);
    }

    private void layoutViewAt(View view, Point point)
    {
        // Without a position helper, the point is left as passed in.
        if (positionHelper != null)
        {
            positionHelper.adjustPosition(view, point);
        }
    }

    private boolean isLandscape(Activity activity)
    {
        return floatMenu.isLandscape(activity);
    }

    /**
     * Idempotent: the parent check keeps a view from being added twice or removed while
     * unattached. The view's own layout params are used, so callers set them first, as
     * showIconWindow does for the dock and showFloatWindow does for the menu.
     */
    public void setViewAttached(View view, boolean attached)
    {
        if (view == null)
        {
            return;
        }
        try
        {
            if (attached)
            {
                if (view.getParent() == null)
                {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else
            if (view.getParent() != null)
            {
                getWindowManager().removeView(view);
            }
        }
        catch (Exception exception)
        {
            Logger.logException("YSDK MyWindowManager", exception);
        }
    }

    public void updateMsgItem(MsgItem msgitem)
    {
        // Only message-capable icons show messages. The current position is saved first so the
        // icon can be returned there later.
        if (iconView instanceof MessageIconView)
        {
            lastPosition.x = iconParams.x;
            lastPosition.y = iconParams.y;
            ((MessageIconView)iconView).showMessage(msgitem);
        }
    }

    public void setMenuConfig(MenuConfig menuconfig)
    {
        menuConfig = menuconfig;
    }

    public void handleTabConfig(String tabConfig)
    {
        // The float_tab placeholder is replaced by the current tab's key, or kept when no tab is
        // current. For example, "home,float_tab" with current key "gift" becomes "home,gift".
        // String.replace changes every occurrence of the text, not only whole tokens.
        if (containsFloatTab(tabConfig) && floatMenu != null)
        {
            String tabKey;
            if (floatMenu.getCurrentTab() != null)
            {
                tabKey = floatMenu.getCurrentTab().getTabKey();
            } else
            {
                tabKey = "float_tab";
            }
            tabConfig = tabConfig.replace("float_tab", tabKey);
            // The menu refresh is posted to the executor, and it checks that the menu still exists
            // when it runs.
            TaskExecutor.getInstance().post(new Runnable() {

                @Override
                public void run()
                {
                    if (floatMenu != null)
                    {
                        floatMenu.refreshTabs();
                    }
                }

            });
        }
        applyTabs(tabConfig.split(","));
        reportIconEvent(tabConfig);
    }

    /**
     * The sources are stored before showIconWindow so ensureViewsCreated passes them to a newly
     * built icon. An icon that already exists keeps the sources it was built with.
     */
    public synchronized void showWithSources(String iconUrl, IconSource fallbackSource, IconSource iconSource)
    {
        this.fallbackSource = fallbackSource;
        this.iconSource = iconSource;
        showIconWindow(iconUrl);
    }

    /**
     * Updates the static flag used for later helpers and pushes the value to the current helper,
     * if there is one.
     */
    public void setNotchEnabled(boolean enabled)
    {
        notchEnabled = enabled;
        if (positionHelper != null)
        {
            positionHelper.setNotchSupported(enabled);
        }
    }

    /**
     * Not animated, the tab is dropped at once and the icon becomes visible after 500 ms.
     * Animated, the tab shrinks and fades, is removed 100 ms after the animation ends, and the
     * icon fades back to 0.35.
     */
    private void animateIconFade(boolean animated, float iconAlpha)
    {
        // Only the non-animated branch uses iconAlpha; the animated branch always ends at 0.35.
        if (!animated)
        {
            tabView.setAlpha(0.0F);
            removeTabView();
            iconView.getView().setAlpha(iconAlpha);
            TaskExecutor.getInstance().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    iconView.getView().setVisibility(View.VISIBLE);
                }

            }, 500);
            return;
        }
        // Made visible before the fade starts, because animateIconToEdge left the icon INVISIBLE.
        iconView.getView().setVisibility(View.VISIBLE);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(tabView, "scaleX", 1.0F, 0.0F);
        scaleAnimator.setDuration(350L);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tabView, "alpha", 1.0F, 0.0F);
        alphaAnimator.setDuration(350L);
        AnimatorSet animatorset = new AnimatorSet();
        animatorset.playTogether(scaleAnimator, alphaAnimator);
        animatorset.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator)
            {
                super.onAnimationEnd(animator);
                tabView.setAlpha(0.0F);
                TaskExecutor.getInstance().postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        removeTabView();
                    }

                }, 100);
            }

        });
        animatorset.start();
        ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(iconView.getView(), "alpha", 0.0F, 0.35F);
        iconAnimator.setDuration(350L);
        iconAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animator)
            {
                super.onAnimationEnd(animator);
                iconView.getView().setAlpha(0.35F);
            }

        });
        iconAnimator.start();
    }

    private void applyTabs(String[] tabs)
    {
        floatMenu.setTabs(tabs);
    }

    /**
     * Reads the activity's declared screenOrientation from the PackageManager, not its current
     * rotation.
     */
    public boolean isActivityRotationAllowed(Activity activity)
    {
        try
        {
            int orientation = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
            // Landscape, portrait and their user variants count as locked. Any other value,
            // including unspecified, allows rotation. Lookup failures also return false.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    && orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
            {
                Logger.debug("YSDK MyWindowManager", "isActivityRotationAllowed true");
                return true;
            } else
            {
                Logger.debug("YSDK MyWindowManager", "isActivityRotationAllowed false");
                return false;
            }
        }
        catch (Exception exception)
        {
            Logger.warn("YSDK MyWindowManager", "isActivityRotationAllowed e:" + exception);
        }
        return false;
    }

    /**
     * Runs once per manager. The icon view must exist before the first getIconParams call, because
     * that call reads the icon's size.
     */
    private void ensureViewsCreated()
    {
        if (iconCreated)
        {
            return;
        }
        positionHelper = PositionHelperFactory.create(YSDKManager.getInstance(), positionListener);
        // Config value "1" forces notch support on and "2" forces it off; any other value keeps
        // the current flag, which defaults by API level.
        String notchStatus = ConfigReader.getString("YSDK_ICON_NOTCH_SUPPORT_STATUS", "0");
        if ("1".equals(notchStatus))
        {
            notchEnabled = true;
        } else
        if ("2".equals(notchStatus))
        {
            notchEnabled = false;
        }
        positionHelper.setNotchSupported(notchEnabled);
        iconView = new DefaultIconView(context, positionHelper, fallbackSource, iconSource);
        iconView.getView().setAlpha(0.35F);
        if (iconView instanceof MessageIconView)
        {
            MessageBubbleLayout bubbleLayout = new MessageBubbleLayout(getIconParams());
            ((MessageIconView)iconView).setBubbleLayout(bubbleLayout);
        }
        // The updater, drag handler and position helper all receive the same icon params object,
        // so drags and relayouts all write to one window's params.
        viewHelper = new WindowLayoutUpdater(positionHelper, getIconParams(), getWindowManager());
        IconDragHandler dragHandler = new IconDragHandler(getIconParams(), getWindowManager(), positionHelper);
        iconView.setDragHandler(dragHandler);
        iconView.setLayoutUpdater(viewHelper);
        positionHelper.bindLayoutParams(getIconParams());
        iconCreated = true;
    }

    private LayoutParams getIconParams()
    {
        if (iconParams != null)
        {
            return iconParams;
        }
        // Built once from the stored location for the current open_id. A stored y of 0 or less
        // falls back to 92dp, for example 276 px at density 3. The stored x is used as is. These
        // flags include NO_LIMITS until moveIconWindow replaces them.
        iconParams = createBaseParams();
        iconParams.width = iconView.getViewWidth();
        iconParams.height = iconView.getViewHeight();
        int x = IconLocationStore.getX(LoginManager.getInstance().getLoginRet().open_id);
        int y = IconLocationStore.getY(LoginManager.getInstance().getLoginRet().open_id);
        if (y <= 0)
        {
            y = ViewUtils.dipToPx(YSDKManager.getInstance().getPluginContext(), 92F);
        }
        iconParams.x = x;
        iconParams.y = y;
        Logger.debug("YSDK MyWindowManager", "init x : " + x + " , y : " + y + " , locationXFromStorage : " + x + " , locationYFromStorage : " + y);
        iconParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        return iconParams;
    }

    private void refreshFloatIcon()
    {
        if (iconView != null)
        {
            viewHelper.update(iconView.getView());
        }
        // The pending flag is read before clearRedPoint runs, so the click report reflects the
        // state at the moment of the click.
        boolean redPointPending = IconConfig.getInstance().isRedPointPending();
        updateIconLayout();
        // Opening the menu hides the icon with type 0 and then shows the menu window.
        hideIconWindow(0);
        showFloatWindow();
        clearRedPoint();
        if (iconView != null)
        {
            HashMap hashmap = new HashMap();
            hashmap.put("icon_source", String.valueOf(IconConfig.getInstance().getIconSource()));
            hashmap.put("redpoint_status", redPointPending ? "1" : "0");
            hashmap.putAll(buildStatsMap());
            StatReporter.report("YSDK_Icon_CLICK_ICON", 0, "onClick", hashmap, ReportAction.Click, "icon");
        }
    }

    private void removeTabView()
    {
        // Removes only a tab that is attached, so the call can repeat without error.
        if (tabView != null && tabView.getParent() != null)
        {
            getWindowManager().removeView(tabView);
        }
    }

    private void reportIconMove()
    {
        // Combines the before and after positions with the source stats and reports them with the
        // current time.
        Map map = buildPositionStats();
        map.putAll(buildStatsMap());
        ExceptionReporter.report("YSDK_Icon_Move_Icon", 0, "icon move", map, System.currentTimeMillis(), true);
    }

    public void showFloatTab()
    {
        // No tab is shown without a visible icon, while the menu is open, or without a menu config
        // that has at least one item.
        if (iconView == null || !iconView.getView().isShown() || floatMenu.isShown() || menuConfig == null || menuConfig.getItemCount() <= 0)
        {
            return;
        } else
        {
            // Posted to the icon view so the tab is built on its UI thread after any pending
            // layout.
            iconView.getView().post(new Runnable() {

                @Override
                public void run()
                {
                    LayoutParams iconLayoutParams = getIconParams();
                    Logger.print("Floating getY\uFF1A" + iconLayoutParams.x + ", getX:" + iconLayoutParams.y);
                    // A tab that is still attached is removed before a new one replaces the
                    // reference.
                    if (tabView != null && tabView.getParent() != null)
                    {
                        getWindowManager().removeView(tabView);
                    }
                    tabView = new FloatTabView(context, iconLayoutParams.x, menuConfig, new TabAnimationListener() {

                        @Override
                        public void onTabStateChanged(final boolean animated, final float iconAlpha)
                        {
                            // The tab's state changes are posted to the executor, which then runs
                            // the icon fade.
                            TaskExecutor.getInstance().post(new Runnable() {

                                @Override
                                public void run()
                                {
                                    animateIconFade(animated, iconAlpha);
                                }

                            });
                        }

                    });
                    // Measured against a very large AT_MOST bound before the tab is attached, so
                    // it has a measured size before its params are applied.
                    tabView.measure(View.MeasureSpec.makeMeasureSpec(0x3fffffff, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0x3fffffff, View.MeasureSpec.AT_MOST));
                    updateTabPivot();
                    LayoutParams tabParams = buildTabParams();
                    tabParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
                    if (tabView.getParent() != null)
                    {
                        getWindowManager().updateViewLayout(tabView, tabParams);
                    } else
                    {
                        getWindowManager().addView(tabView, tabParams);
                    }
                    // The tab's y is passed first and the icon's x second, matching
                    // animateIconToEdge's parameter order.
                    animateIconToEdge(tabParams.y, iconLayoutParams.x);
                    iconView.bindMenuConfig(menuConfig);
                }

            });
        }
    }

    public void notifyStateChange()
    {
        // Builds the views if needed, so the red point follows the current config whenever the
        // state changes.
        ensureViewsCreated();
        if (iconView != null)
        {
            Log.d(FloatLog.TAG, "Icon notifyStateChange updateViewRed point");
            iconView.setRedPointVisible(IconConfig.getInstance().hasRedPoint());
        } else
        {
            Log.d(FloatLog.TAG, "Icon notifyStateChange has no Icon to be show");
        }
    }

    public boolean isIconShowing()
    {
        // True only when the icon exists and isShown holds, which needs it attached and visible.
        return iconView != null && iconView.getView().isShown();
    }

    public void pauseFloat()
    {
        Logger.debug("YSDK MyWindowManager", "onPause");
    }

    public void resumeFloat()
    {
        Logger.debug("YSDK MyWindowManager", "onResume");
    }

    /**
     * Uses the same rotation check as registration, so it removes only a listener that could have
     * been registered.
     */
    public void removeRotationListener()
    {
        Activity activity = YSDKManager.getInstance().getActivity();
        if (isActivityRotationAllowed(activity))
        {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void resetIconPosition()
    {
        // Writes lastPosition into the shared params, then calls showIconWindow with a null URL,
        // so no icon image is downloaded on this path.
        iconParams.x = lastPosition.x;
        iconParams.y = lastPosition.y;
        showIconWindow(null);
    }

    public void showFloatWindow()
    {
        Logger.debug("YSDK MyWindowManager", "showFloatWindow");
        if (!IconConfig.getInstance().isIconEnabled())
        {
            Logger.debug("YSDK MyWindowManager", "float menu can't be showed by config ");
            return;
        }
        if (!IconConfig.getInstance().isSandboxEnabled())
        {
            Logger.debug("YSDK MyWindowManager", "float menu can't be showed by sandbox config ");
            return;
        }
        // The orientation listener is registered 100 ms later, after the menu window has been
        // attached.
        TaskExecutor.getInstance().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                registerLayoutListener();
            }

        }, 100);
        ensureViewsCreated();
        boolean landscape = isLandscape(YSDKManager.getInstance().getActivity());
        floatMenu.setLandscape(landscape);
        LayoutParams layoutparams = createBaseParams();
        Point point = new Point(0, 0);
        // The menu's position comes from the position helper and is then applied to fresh base
        // params, with gravity START and CENTER_VERTICAL.
        positionHelper.computeMenuPosition(floatMenu, point);
        Logger.debug("YSDK MyWindowManager", point.toString());
        floatMenu.applyPosition(layoutparams, point);
        layoutparams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutparams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        floatMenu.setLayoutParams(layoutparams);
        floatMenu.applyOrientation(landscape);
        floatMenu.showing = true;
        setViewAttached(floatMenu, true);
        // Each show event gets a fresh 32-character hex id: a random UUID with its dashes removed.
        String eventId = UUID.randomUUID().toString().replace("-", "");
        StatReporter.EventBuilder builder = new StatReporter.EventBuilder();
        builder.setEventName("YSDK_Icon_FLOAT_SHOW");
        builder.setResultCode(0);
        builder.setMessage("showFloatWindow");
        builder.setScene(ReportScene.FloatWindow);
        builder.setStatus("1");
        builder.setEventId(eventId);
        builder.setAction(ReportAction.Show);
        builder.setModule("floatWindow");
        List list = IconConfig.getInstance().getTabList();
        if (list != null && list.size() > 0)
        {
            // The selected tab's config is reported when the selected index fits the list;
            // otherwise the first tab's config is used. For example, with 3 tabs and selected
            // index 5, the first tab is reported.
            FloatTabConfig tabConfig = (FloatTabConfig)list.get(0);
            if (list.size() > floatMenu.getSelectedIndex())
            {
                tabConfig = (FloatTabConfig)list.get(floatMenu.getSelectedIndex());
            }
            HashMap hashmap = new HashMap();
            hashmap.put("iconName", tabConfig.getIconName());
            hashmap.put("tab_source", String.valueOf(tabConfig.getSource()));
            builder.setExtras(hashmap);
        }
        StatReporter.reportEvent(builder);
    }

    /**
     * Static, so the value survives closeAllViews and applies to the next manager's position
     * helper. It defaults to true on Android 9 and later.
     */
    private static boolean notchEnabled;
    /**
     * Volatile for the double-checked locking in getInstance; closeAllViews sets it back to null.
     */
    private static volatile FloatIconManager instance = null;
    private PositionHelper.PositionListener positionListener;
    private MenuListener menuListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

}
