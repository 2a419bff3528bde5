/*
 * Extracts one record of the old apk. It reads compressedSize bytes at the record's offset through
 * ResourcePool and raw-inflates them when the method is 8, otherwise keeping them as stored. It
 * then writes dataLength bytes into the old entry data at outputOffset and reports the shared
 * running inflate count. setIoPool and setListener must be called before run, and a short inflate
 * or any exception goes to listener.onError with code -48.
 */
package com.tencent.ysdk.shell;

import java.util.zip.Inflater;

/**
 * Inflates one record of the old apk into the old entry file at its offset there.
 */
public class ZipInflateTask implements Runnable {

    private final int oldOffset;
    private final int outputOffset;
    private final int compressMethod;
    private final int compressedSize;
    private final int dataLength;
    private ResourcePool ioPool;
    private ProgressListener listener;

    public ZipInflateTask(int oldOffset, int outputOffset, int compressMethod, int compressedSize, int dataLength) {
        this.oldOffset = oldOffset;
        this.outputOffset = outputOffset;
        this.compressMethod = compressMethod;
        this.compressedSize = compressedSize;
        this.dataLength = dataLength;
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
            byte[] compressed = ioPool.readOldApk(oldOffset, compressedSize);
            byte[] data = compressed;
            if (compressMethod == 8) {
                // nowrap set to true reads raw deflate data, as stored in zip records, with no
                // zlib header expected.
                Inflater inflater = new Inflater(true);
                inflater.setInput(compressed);
                data = new byte[dataLength];
                int length = 0;
                // The loop stops once dataLength bytes are out or the stream signals its end,
                // whichever comes first.
                while (length < dataLength && !inflater.finished()) {
                    int count = inflater.inflate(data, length, dataLength - length);
                    // No output while the inflater needs more input means the record's bytes ran
                    // out early, and needing a dictionary cannot be met here. Breaking keeps the
                    // loop from spinning forever on either case.
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    length += count;
                }
                inflater.end();
                // For example, if a record declares 1000 bytes but its stream ends after 900, an
                // error is reported and nothing is written.
                if (length != dataLength) {
                    listener.onError(-48, "inflate at " + oldOffset + " gave " + length + " of " + dataLength);
                    return;
                }
            }
            // For a stored record, data is the array of compressedSize bytes, so writing
            // dataLength bytes relies on the two sizes being equal.
            ioPool.writeOldEntry(outputOffset, data, dataLength);
            listener.onInflated(ioPool.inflated.incrementAndGet());
        } catch (Exception e) {
            listener.onError(-48, "inflate failed at " + oldOffset + ": " + ThrowableUtil.getStackTraceString(e));
        }
    }
}
