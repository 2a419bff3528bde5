package com.tencent.ysdk.shell;

/**
 * Where the icon's look comes from, as the statistics name it.
 */
public class IconSource {
    private final String name;
    private final boolean flashed;

    public IconSource(String name, boolean flashed) {
        this.name = name;
        this.flashed = flashed;
    }

    public String getName() {
        return name;
    }

    public boolean isFlashed() {
        return flashed;
    }
}
