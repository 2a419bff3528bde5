package com.tencent.ysdk.shell;

/**
 * The patch file's header: signature 61680, version, algorithm (32 whole entries, 64 and 128
 * bsdiff over inflated records), the entry and record counts, the sizes and extra info.
 */
public class PatchFileHeader {
    public int signature;
    public int versionCode;
    public short algorithm;
    public int entryCount;
    public int recordCount;
    public int oldDataSize;
    public int newApkSize;
    public byte[] extraInfo;
}
