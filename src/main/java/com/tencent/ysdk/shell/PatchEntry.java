package com.tencent.ysdk.shell;

/**
 * A record of the old apk that bspatch reads: its compressed data in the old apk and its inflated
 * length.
 */
public class PatchEntry {
    public int oldOffset;
    public short compressMethod;
    public int compressedSize;
    public int dataLength;
}
