package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon's switches and state: shown at all (YSDK_ICON_ENABLED, on by default), shown in the
 * cloud-game sandbox (YSDK_ICON_SANDBOX_SHOW=1), its source, the red point and the menu's tabs.
 */
public class IconConfig {

    private static final IconConfig instance = new IconConfig();
    private volatile boolean redPoint = false;
    private volatile List<FloatTabConfig> tabList = new ArrayList<FloatTabConfig>();

    public static IconConfig getInstance() {
        return instance;
    }

    public boolean isIconEnabled() {
        return !"false".equals(ConfigReader.getString("YSDK_ICON_ENABLED", "true"));
    }

    public boolean isSandboxEnabled() {
        return !SandboxHelper.isSandbox() || "1".equals(ConfigReader.getString("YSDK_ICON_SANDBOX_SHOW", "0"));
    }

    public int getIconSource() {
        return ConfigReader.readInt("YSDK_ICON_SOURCE", 0);
    }

    public boolean hasRedPoint() {
        return redPoint;
    }

    /** The red point waits for the user's next look at the menu. */
    public boolean isRedPointPending() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public List<FloatTabConfig> getTabList() {
        return tabList;
    }

    public void setTabList(List<FloatTabConfig> tabs) {
        tabList = new ArrayList<FloatTabConfig>(tabs);
    }
}
