package com.tencent.ysdk.shell;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The files that the inflate and deflate tasks share, read and written at given offsets so tasks
 * can run at once; and the counts of tasks done.
 */
public class ResourcePool {

    private final ArchiveEntry files;
    private FileChannel oldApk;
    private FileChannel oldEntry;
    private FileChannel newEntry;
    private final FileChannel merging;
    final AtomicInteger inflated = new AtomicInteger();
    final AtomicInteger deflated = new AtomicInteger();

    public ResourcePool(ArchiveEntry files) throws IOException {
        this.files = files;
        oldApk = new RandomAccessFile(files.getOldApkPath(), "r").getChannel();
        // Opened once here: a deflate task still running after release must not create it again.
        merging = new RandomAccessFile(files.getMergingApkPath(), "rw").getChannel();
    }

    private static byte[] read(FileChannel channel, long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new java.io.EOFException("read past the end at " + position);
            }
        }
        return buffer.array();
    }

    private static void write(FileChannel channel, long position, byte[] data, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
        while (buffer.hasRemaining()) {
            channel.write(buffer, position + buffer.position());
        }
    }

    private synchronized FileChannel oldEntry() throws IOException {
        if (oldEntry == null) {
            oldEntry = new RandomAccessFile(files.getOldEntryPath(), "rw").getChannel();
        }
        return oldEntry;
    }

    private synchronized FileChannel newEntry() throws IOException {
        if (newEntry == null) {
            newEntry = new RandomAccessFile(files.getNewEntryPath(), "r").getChannel();
        }
        return newEntry;
    }

    public byte[] readOldApk(long position, int length) throws IOException {
        return read(oldApk, position, length);
    }

    public void writeOldEntry(long position, byte[] data, int length) throws IOException {
        write(oldEntry(), position, data, length);
    }

    public byte[] readNewEntry(long position, int length) throws IOException {
        return read(newEntry(), position, length);
    }

    public void writeMerging(long position, byte[] data, int length) throws IOException {
        write(merging, position, data, length);
    }

    private static void close(FileChannel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The inflate side is done: the old apk and the old entry file are closed. */
    public synchronized void releaseReadResources() {
        close(oldApk);
        close(oldEntry);
        oldEntry = null;
    }

    /** Makes the deflated data written into the merging apk durable. */
    public synchronized void finishWrite() {
        try {
            merging.force(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        close(oldApk);
        close(oldEntry);
        close(newEntry);
        close(merging);
        oldEntry = newEntry = null;
    }
}
