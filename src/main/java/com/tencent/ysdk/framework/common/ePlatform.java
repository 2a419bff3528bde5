package com.tencent.ysdk.framework.common;

/**
 * Login platforms and their numeric values as reports carry them.
 */
public enum ePlatform {
    None(0),
    WX(1),
    QQ(2),
    Guest(3),
    Phone(4);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    /**
     * An unknown value gives None.
     */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
