package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the float tab beside the icon, each a menu tab key.
 */
public class MenuConfig {
    private final List<String> items;

    public MenuConfig(List<String> items) {
        this.items = new ArrayList<String>(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }
}
