/*
 * Wraps a stream and counts every byte read through it, so callers can tell their offset in the
 * data.
 */
package com.tencent.ysdk.shell;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The inflated patch data, counting the bytes read; skip skips all it is asked to.
 */
public class GzipPatchStream extends FilterInputStream {

    private long position = 0;

    public GzipPatchStream(InputStream in) {
        super(in);
    }

    public long getPosition() {
        return position;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            position++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int count = super.read(buffer, off, len);
        // End of stream (-1) and zero-length reads leave the count unchanged.
        if (count > 0) {
            position += count;
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipping reads and discards the bytes, so the count advances. Unlike a plain skip, it
        // loops until all n bytes are gone; 20000 needs at least three reads of up to 8192. It
        // throws EOFException if the data ends first.
        byte[] scratch = new byte[8192];
        long left = n;
        while (left > 0) {
            int count = read(scratch, 0, (int) Math.min(scratch.length, left));
            if (count < 0) {
                throw new EOFException("skip past the end of the patch");
            }
            left -= count;
        }
        return n;
    }
}
