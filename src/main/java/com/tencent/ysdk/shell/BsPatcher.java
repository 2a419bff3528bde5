package com.tencent.ysdk.shell;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * bspatch over a stream: the bsdiff data is a run of blocks, each int diffLength, int
 * extraLength, int oldSeek (big-endian), then diffLength bytes added to the old data at the old
 * position, then extraLength bytes taken as they are; the old position then moves on by
 * diffLength + oldSeek. Blocks are read until the new data reaches the end of the last record.
 */
public class BsPatcher {

    private volatile boolean canceled = false;

    public void cancel() {
        canceled = true;
    }

    public void patch(String oldPath, String newPath, InputStream patchStream, int[] recordEnds,
                      BspatchListener listener, PatchProgress progress) throws IOException {
        DataInputStream in = new DataInputStream(patchStream);
        int total = recordEnds.length == 0 ? 0 : recordEnds[recordEnds.length - 1];
        byte[] buffer = new byte[8192];
        byte[] oldBuffer = new byte[8192];
        int consumed = 0;
        int newLength = 0;
        int oldPosition = 0;
        int record = 0;
        try (RandomAccessFile old = new RandomAccessFile(oldPath, "r");
             OutputStream out = new BufferedOutputStream(new FileOutputStream(newPath))) {
            if (total == 0 && recordEnds.length > 0) {
                // Every record is empty: there is nothing to patch, and all of them are done.
                listener.onRecordPatched(recordEnds.length - 1);
            }
            while (newLength < total) {
                int diffLength = in.readInt();
                int extraLength = in.readInt();
                int oldSeek = in.readInt();
                consumed += 12;
                for (int done = 0; done < diffLength; ) {
                    checkCanceled();
                    int len = Math.min(buffer.length, diffLength - done);
                    in.readFully(buffer, 0, len);
                    old.seek(oldPosition + done);
                    old.readFully(oldBuffer, 0, len);
                    for (int i = 0; i < len; i++) {
                        buffer[i] += oldBuffer[i];
                    }
                    out.write(buffer, 0, len);
                    done += len;
                }
                for (int done = 0; done < extraLength; ) {
                    checkCanceled();
                    int len = Math.min(buffer.length, extraLength - done);
                    in.readFully(buffer, 0, len);
                    out.write(buffer, 0, len);
                    done += len;
                }
                consumed += diffLength + extraLength;
                newLength += diffLength + extraLength;
                oldPosition += diffLength + oldSeek;
                if (record < recordEnds.length && newLength >= recordEnds[record]) {
                    out.flush();
                    while (record < recordEnds.length && newLength >= recordEnds[record]) {
                        record++;
                    }
                    listener.onRecordPatched(record - 1);
                }
                out.flush();
                if (!listener.onProgress(newLength, total, consumed, (int) (newLength * 100L / total))) {
                    throw new IOException("bspatch stopped: progress could not be saved");
                }
            }
        }
    }

    private void checkCanceled() throws IOException {
        if (canceled) {
            throw new IOException("bspatch canceled");
        }
    }
}
