/*
 * Opens the old apk and maps each entry name to where its stored data starts and to its compressed
 * size. These are read from the zip end of central directory record, the central directory, and
 * each entry's local header. The file stays open for callers to read through input until close.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * The old apk with its central directory read: where each entry's data starts and its compressed
 * size. input is the open file.
 */
public class OldApkFile {

    public final RandomAccessFile input;
    private final Map<String, int[]> entries = new HashMap<String, int[]>();

    public OldApkFile(String path) throws IOException {
        input = new RandomAccessFile(path, "r");
        long length = input.length();
        // The end record is 22 bytes and its comment at most 65535, so the record lies within this
        // tail; a shorter file is read whole.
        int tail = (int) Math.min(length, 22 + 65535);
        byte[] end = new byte[tail];
        input.seek(length - tail);
        input.readFully(end);
        int eocd = -1;
        // Searching backward from the last possible start finds the record nearest the end first.
        for (int i = tail - 22; i >= 0; i--) {
            if (EntryRecord.le32(end, i) == 0x06054b50) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("no end of central directory in " + path);
        }
        int count = EntryRecord.le16(end, eocd + 10);
        byte[] cd = new byte[EntryRecord.le32(end, eocd + 12)];
        input.seek(EntryRecord.le32(end, eocd + 16) & 0xffffffffL);
        input.readFully(cd);
        byte[] local = new byte[30];
        for (int i = 0, p = 0; i < count; i++) {
            int compressedSize = EntryRecord.le32(cd, p + 20);
            int nameLength = EntryRecord.le16(cd, p + 28);
            int extraLength = EntryRecord.le16(cd, p + 30);
            int commentLength = EntryRecord.le16(cd, p + 32);
            int localOffset = EntryRecord.le32(cd, p + 42);
            String name = new String(cd, p + 46, nameLength, "UTF-8");
            input.seek(localOffset);
            input.readFully(local);
            // The data offset uses the local header's own name and extra lengths, because its
            // extra field may differ from the central one; for example, a header at 1000 with a
            // 20-byte name and a 4-byte extra puts the data at 1054.
            int dataOffset = localOffset + 30 + EntryRecord.le16(local, 26) + EntryRecord.le16(local, 28);
            entries.put(name, new int[]{dataOffset, compressedSize});
            p += 46 + nameLength + extraLength + commentLength;
        }
    }

    /** Throws for an entry the old apk lacks. */
    public int getEntrySize(String name) throws IOException {
        int[] entry = entries.get(name);
        if (entry == null) {
            throw new IOException("the old apk has no entry " + name);
        }
        return entry[1];
    }

    public int getEntryOffset(String name) {
        int[] entry = entries.get(name);
        return entry == null ? -1 : entry[0];
    }

    public void close() throws IOException {
        input.close();
    }
}
