package com.tencent.ysdk.shell;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * The new apk being written, through a buffer; getPosition counts the buffered bytes too.
 */
public class ZipRandomAccessFile {

    private final RandomAccessFile file;
    private final byte[] pending = new byte[64 * 1024];
    private int pendingLength = 0;

    public ZipRandomAccessFile(String path) throws FileNotFoundException {
        file = new RandomAccessFile(path, "rw");
    }

    private void write(byte[] data, int off, int len) throws IOException {
        if (pendingLength + len > pending.length) {
            flushBuffer();
        }
        if (len > pending.length) {
            file.write(data, off, len);
        } else {
            System.arraycopy(data, off, pending, pendingLength, len);
            pendingLength += len;
        }
    }

    public void writeHeader(EntryRecord.LocalHeader header) throws IOException {
        write(header.raw, 0, header.raw.length);
    }

    public void writeDataDescriptor(EntryRecord.DataDescriptor descriptor) throws IOException {
        write(descriptor.raw, 0, descriptor.raw.length);
    }

    public void writeBuffer(ByteBuffer buffer) throws IOException {
        write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
        buffer.position(buffer.limit());
    }

    /** Leaves count bytes as they are, for a deflate task to fill. */
    public void skipBytes(int count) throws IOException {
        flushBuffer();
        file.seek(file.getFilePointer() + count);
    }

    public void seekTo(int position) throws IOException {
        flushBuffer();
        file.seek(position);
    }

    public long getPosition() {
        try {
            return file.getFilePointer() + pendingLength;
        } catch (IOException e) {
            return -1;
        }
    }

    public void flushBuffer() throws IOException {
        if (pendingLength > 0) {
            file.write(pending, 0, pendingLength);
            pendingLength = 0;
        }
    }

    public void close() throws IOException {
        flushBuffer();
        file.close();
    }
}
