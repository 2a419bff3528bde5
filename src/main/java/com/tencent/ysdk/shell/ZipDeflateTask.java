/*
 * Rebuilds one record of the new apk. It reads the record's bytes from the new entry data through
 * ResourcePool and checks their CRC32. If the method is 8 it raw-deflates them, and it then checks
 * the output length against the expected compressed size. Only then does it write the bytes at the
 * record's output offset and report the shared running count. setIoPool and setListener must be
 * called before run. Failures go to listener.onError: -50 for a CRC mismatch and -49 for a size
 * mismatch or any exception.
 */
package com.tencent.ysdk.shell;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Compresses one record of the new entry file and writes it into the new apk at its offset. The
 * result must have the record's CRC and compressed size.
 */
public class ZipDeflateTask implements Runnable {

    private final int dataOffset;
    private final int outputOffset;
    private final int compressedSize;
    private final int dataLength;
    private final int compressLevel;
    private final int compressMethod;
    private final int crc;
    private ResourcePool ioPool;
    private ProgressListener listener;

    public ZipDeflateTask(ArchiveEntry files, int dataOffset, int outputOffset, int compressedSize, int dataLength,
                          int compressLevel, int compressMethod, int crc) {
        this.dataOffset = dataOffset;
        this.outputOffset = outputOffset;
        this.compressedSize = compressedSize;
        this.dataLength = dataLength;
        this.compressLevel = compressLevel;
        this.compressMethod = compressMethod;
        this.crc = crc;
    }

    public void setIoPool(ResourcePool ioPool) {
        this.ioPool = ioPool;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            byte[] data = ioPool.readNewEntry(dataOffset, dataLength);
            CRC32 check = new CRC32();
            check.update(data);
            // CRC32.getValue returns the unsigned 32-bit sum as a long, and the cast keeps its low
            // 32 bits so it can be compared with the signed int. For example, 0xFFFFFFFF as the
            // long 4294967295 becomes -1.
            if ((int) check.getValue() != crc) {
                listener.onError(-50, "crc mismatch of the record at " + outputOffset);
                return;
            }
            byte[] out = data;
            // Method 8 is deflate in the zip format. Any other method writes the bytes unchanged,
            // so for those records compressedSize must equal dataLength or the size check fails.
            if (compressMethod == 8) {
                // nowrap set to true produces raw deflate data without the zlib header and
                // trailer, which is the form zip records hold.
                Deflater deflater = new Deflater(compressLevel, true);
                deflater.setInput(data);
                deflater.finish();
                ByteArrayOutputStream compressed = new ByteArrayOutputStream(compressedSize);
                byte[] chunk = new byte[8192];
                // Each deflate call fills at most 8192 bytes, so the loop runs until the
                // compressor reports it has emitted everything after finish.
                while (!deflater.finished()) {
                    int count = deflater.deflate(chunk);
                    compressed.write(chunk, 0, count);
                }
                // end releases the compressor's native memory at once instead of waiting for
                // garbage collection.
                deflater.end();
                out = compressed.toByteArray();
            }
            // The output must fill exactly the compressedSize bytes recorded for the record. The
            // same input at another level or with another compressor can give a different length,
            // and such output is rejected rather than written.
            if (out.length != compressedSize) {
                listener.onError(-49, "deflate of the record at " + outputOffset + " gave " + out.length + " of " + compressedSize);
                return;
            }
            ioPool.writeMerging(outputOffset, out, out.length);
            // The pool's counter is shared by all tasks and incremented atomically, so tasks
            // running in parallel each report a distinct count.
            listener.onDeflated(ioPool.deflated.incrementAndGet());
        } catch (Exception e) {
            listener.onError(-49, "deflate failed at " + outputOffset + ": " + ThrowableUtil.getStackTraceString(e));
        }
    }
}
