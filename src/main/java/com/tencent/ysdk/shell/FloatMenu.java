/*
 * Lays out the menu as a top row of tab buttons plus a close button, a hidden debug line, and a
 * web view. The web view is added only by the first prepare or loadUrl. The tab methods read or
 * replace IconConfig's shared list, and only the selected index is kept here. Selecting a tab just
 * marks its button.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.web.browser.H5LoadTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu the icon opens: a strip of tabs with a close button, a debug line, and a web view for
 * the H5 pages. Its tabs are IconConfig's tab list. In landscape it takes half the screen's width.
 */
public class FloatMenu extends LinearLayout {

    /**
     * Cleared by the close button; nothing in this class sets it true.
     */
    public boolean showing = false;
    private final LinearLayout tabStrip;
    private final TextView debugInfo;
    private WebView webView;
    /**
     * setTabs or another IconConfig writer can shorten the list below this index; getCurrentTab
     * checks for that.
     */
    private int selectedIndex = 0;
    private boolean landscapeMode = false;

    public FloatMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xF2FFFFFF);
        LinearLayout top = new LinearLayout(context);
        tabStrip = new LinearLayout(context);
        // Width 0 with weight 1 gives the tab strip all of the row's width left after the close
        // button.
        top.addView(tabStrip, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(context);
        close.setText(R.string.com_tencent_ysdk_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the float window and shows the icon window again, passing null.
                showing = false;
                FloatIconManager.getInstance().hideFloatWindow();
                FloatIconManager.getInstance().showIconWindow(null);
            }
        });
        top.addView(close);
        addView(top);
        debugInfo = new TextView(context);
        debugInfo.setTextColor(Color.DKGRAY);
        debugInfo.setVisibility(GONE);
        addView(debugInfo);
    }

    /** Builds the web view once. */
    public void prepare() {
        if (webView == null) {
            webView = new WebView(getContext());
            // Height 0 with weight 1 makes the web view fill the space under the top row and the
            // debug line.
            addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            refreshTabs();
        }
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public H5LoadTask loadUrl(String url) {
        // prepare makes sure a web view exists, so loadUrl works before any explicit prepare.
        prepare();
        return new H5LoadTask(webView, url).start();
    }

    public void setTabs(String[] tabKeys) {
        List<FloatTabConfig> tabs = new ArrayList<FloatTabConfig>();
        for (String key : tabKeys) {
            // Each key serves as both tab key and icon name, with source 0.
            tabs.add(new FloatTabConfig(key, key, 0));
        }
        // setTabList copies the list, replacing the shared tabs seen by every reader of
        // IconConfig.
        IconConfig.getInstance().setTabList(tabs);
        refreshTabs();
    }

    /** Rebuilds the tab buttons, on the main thread. */
    public void refreshTabs() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tab list is read when the runnable runs, not when refreshTabs is called.
                tabStrip.removeAllViews();
                List<FloatTabConfig> tabs = IconConfig.getInstance().getTabList();
                for (int i = 0; i < tabs.size(); i++) {
                    final int index = i;
                    Button tab = new Button(getContext());
                    tab.setText(tabs.get(i).getTabKey());
                    tab.setSelected(i == selectedIndex);
                    tab.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchTab(index);
                        }
                    });
                    tabStrip.addView(tab);
                }
            }
        });
    }

    public void setTabFlag(boolean showTabs) {
        tabStrip.setVisibility(showTabs ? VISIBLE : GONE);
    }

    public int getTabIndex(String tabKey) {
        List<FloatTabConfig> tabs = IconConfig.getInstance().getTabList();
        for (int i = 0; i < tabs.size(); i++) {
            // The first tab with that key wins; -1 means no tab matches.
            if (tabs.get(i).getTabKey().equals(tabKey)) {
                return i;
            }
        }
        return -1;
    }

    /** The selected tab, or null when there are no tabs. */
    public FloatTabConfig getCurrentTab() {
        List<FloatTabConfig> tabs = IconConfig.getInstance().getTabList();
        return selectedIndex < tabs.size() ? tabs.get(selectedIndex) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** An index outside the tabs selects the first. */
    public void setSelectedTab(int index) {
        // With three tabs, index 5 or -1 selects 0; with no tabs the index is always 0.
        selectedIndex = index >= 0 && index < IconConfig.getInstance().getTabList().size() ? index : 0;
        // Relies on the strip's children being the tab buttons in list order, as refreshTabs adds
        // them.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    public void switchTab(int index) {
        // Only the selection changes; no page is loaded here.
        setSelectedTab(index);
    }

    public JSONObject getTabJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray keys = new JSONArray();
            for (FloatTabConfig tab : IconConfig.getInstance().getTabList()) {
                keys.put(tab.getTabKey());
            }
            json.put("tabs", keys);
            // Example result: {"tabs":["a","b"],"selected":1}. A JSON error is logged, and the
            // object built so far is returned.
            json.put("selected", selectedIndex);
        } catch (Exception e) {
            Logger.logException(FloatLog.TAG, e);
        }
        return json;
    }

    public void showDebugInfo() {
        debugInfo.setText("openid=" + LoginManager.getInstance().getLoginRet().open_id + " tabs=" + getTabJson());
        debugInfo.setVisibility(VISIBLE);
    }

    public boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setLandscape(boolean landscape) {
        landscapeMode = landscape;
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    public int getMenuWidth() {
        int width = ViewUtils.getScreenWidth(getContext());
        // A 2400-pixel-wide screen gives 1200 in landscape mode and 2400 otherwise.
        return landscapeMode ? width / 2 : width;
    }

    public void applyPosition(WindowManager.LayoutParams params, Point point) {
        params.x = point.x;
        params.y = point.y;
        // Only x, y and height are set; the width stays as applyOrientation left it.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void applyOrientation(boolean landscape) {
        // Before the menu has layout params nothing changes; otherwise only the params' width is
        // written.
        if (getLayoutParams() != null) {
            getLayoutParams().width = landscape ? getMenuWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
