package com.tencent.ysdk.shell;

/**
 * A record of the new apk that deflate makes: its inflated length, and where and how its
 * compressed data goes in the new apk.
 */
public class FileEntry {
    public int outputOffset;
    public int compressedSize;
    public int dataLength;
    public int compressLevel;
    public short compressMethod;
    public int crc;
}
