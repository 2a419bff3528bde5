package com.tencent.ysdk.shell;

/**
 * One entry of the new apk under the bsdiff algorithms (64, 128). Data types: 0 none, 1 the patch
 * (compressed size bytes), 2 oldDataLength bytes of the old apk at oldDataOffset, 3 made by a
 * deflate task.
 */
public class EntryRecord64 extends EntryRecord {
    public int oldDataOffset;
    public int oldDataLength;
}
