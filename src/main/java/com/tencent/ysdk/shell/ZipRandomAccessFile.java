/*
 * Puts a 64 KiB buffer in front of a RandomAccessFile opened read-write for the new apk. Headers,
 * data descriptors and byte buffers are appended to the buffer. skipBytes and seekTo flush it
 * first, so the file pointer moves from where the written data really ends. close also flushes
 * first, so no buffered bytes are lost.
 */
package com.tencent.ysdk.shell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The new apk being written, through a buffer; getPosition counts the buffered bytes too. The
 * patch thread writes and the deflate workers flush it, so every method is synchronized.
 */
public class ZipRandomAccessFile {

    private final RandomAccessFile file;
    private final byte[] pending = new byte[64 * 1024];
    private int pendingLength = 0;

    public ZipRandomAccessFile(String path) throws FileNotFoundException {
        file = new RandomAccessFile(path, "rw");
    }

    private synchronized void write(byte[] data, int off, int len) throws IOException {
        // When the new bytes would overflow the buffer, it is emptied first. For example, with
        // 60000 bytes pending and 10000 arriving, 60000 go to disk and the 10000 start a fresh
        // buffer.
        if (pendingLength + len > pending.length) {
            flushBuffer();
        }
        // A chunk larger than the whole buffer goes straight to the file. The flush above has
        // already run, so earlier bytes still come first.
        if (len > pending.length) {
            file.write(data, off, len);
        } else {
            System.arraycopy(data, off, pending, pendingLength, len);
            pendingLength += len;
        }
    }

    public synchronized void writeHeader(EntryRecord.LocalHeader header) throws IOException {
        write(header.raw, 0, header.raw.length);
    }

    public synchronized void writeDataDescriptor(EntryRecord.DataDescriptor descriptor) throws IOException {
        write(descriptor.raw, 0, descriptor.raw.length);
    }

    public synchronized void writeBuffer(ByteBuffer buffer) throws IOException {
        // Only the buffer's remaining bytes are written, so it must be array-backed for array()
        // and arrayOffset() to work.
        write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
        // Moving position to limit marks the buffer as fully consumed for the caller.
        buffer.position(buffer.limit());
    }

    /** Leaves count bytes as they are, for a deflate task to fill. */
    public synchronized void skipBytes(int count) throws IOException {
        flushBuffer();
        // The skipped gap is left unwritten, and later sequential writes continue after it.
        file.seek(file.getFilePointer() + count);
    }

    public synchronized void seekTo(int position) throws IOException {
        flushBuffer();
        file.seek(position);
    }

    public synchronized long getPosition() {
        try {
            return file.getFilePointer() + pendingLength;
        } catch (IOException e) {
            // -1 tells the caller the file pointer could not be read.
            return -1;
        }
    }

    public synchronized void flushBuffer() throws IOException {
        if (pendingLength > 0) {
            file.write(pending, 0, pendingLength);
            pendingLength = 0;
        }
    }

    public synchronized void close() throws IOException {
        flushBuffer();
        file.close();
    }
}
