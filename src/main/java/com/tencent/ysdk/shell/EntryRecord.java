package com.tencent.ysdk.shell;

/**
 * One entry of the new apk as the patch gives it (algorithm 32): its zip local header as written,
 * its data descriptor when flag bit 3 is set, and where its data comes from: 0 none (a folder),
 * 1 the patch (dataSize bytes), 2 the same entry of the old apk.
 */
public class EntryRecord {

    /** A zip local file header, kept as its bytes (little-endian). */
    public static class LocalHeader {
        public final byte[] raw;
        public final int flags;
        public final int compressedSize;
        public final byte[] fileName;

        public LocalHeader(byte[] raw) {
            this.raw = raw;
            flags = le16(raw, 6);
            compressedSize = le32(raw, 18);
            int nameLength = le16(raw, 26);
            fileName = new byte[nameLength];
            System.arraycopy(raw, 30, fileName, 0, nameLength);
        }
    }

    /** A zip data descriptor with its signature: 16 bytes. */
    public static class DataDescriptor {
        public final byte[] raw;
        public final int compressedSize;

        public DataDescriptor(byte[] raw) {
            this.raw = raw;
            compressedSize = le32(raw, 8);
        }
    }

    static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    static int le32(byte[] b, int off) {
        return le16(b, off) | le16(b, off + 2) << 16;
    }

    public byte dataType;
    public int dataSize;
    public LocalHeader localHeader;
    public DataDescriptor dataDescriptor;

    public int getHeaderSize() {
        return localHeader.raw.length;
    }
}
