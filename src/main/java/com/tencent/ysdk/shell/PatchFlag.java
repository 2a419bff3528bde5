package com.tencent.ysdk.shell;

/**
 * The patch's module flags, as its maker set them.
 */
public class PatchFlag {
    public final int flags;

    public PatchFlag(int flags) {
        this.flags = flags;
    }
}
