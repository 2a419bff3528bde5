package com.tencent.ysdk.shell;

/**
 * One tab of the float menu: its key, its icon's name and where it came from.
 */
public class FloatTabConfig {
    private final String tabKey;
    private final String iconName;
    private final int source;

    public FloatTabConfig(String tabKey, String iconName, int source) {
        this.tabKey = tabKey;
        this.iconName = iconName;
        this.source = source;
    }

    public String getTabKey() {
        return tabKey;
    }

    public String getIconName() {
        return iconName;
    }

    public int getSource() {
        return source;
    }
}
