/*
 * Reads the old apk against a byte budget: left counts the bytes that may still be read, and both
 * read methods return -1 once it is spent.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a stretch of the old apk: seek to its start, setLimit to its length, then read to its end.
 */
public class OldApkStream extends InputStream {

    private final RandomAccessFile file;
    /**
     * Stays zero until setLimit is called, so any read before that returns -1.
     */
    private long left = 0;

    public OldApkStream(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    public void setLimit(int length) {
        left = length;
    }

    @Override
    public int read() throws IOException {
        if (left <= 0) {
            return -1;
        }
        left--;
        return file.read();
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        if (left <= 0) {
            return -1;
        }
        // A request is capped at the budget; for example, with 10 bytes left, a 4096-byte read
        // asks the file for only 10.
        int count = file.read(buffer, off, (int) Math.min(len, left));
        if (count > 0) {
            left -= count;
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
