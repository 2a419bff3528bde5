package com.tencent.ysdk.shell;

public interface BspatchListener {
    /** The new data now reaches past the end of record index. */
    void onRecordPatched(int index);

    /** Returns false to stop the patch. */
    boolean onProgress(int diffLen, int newFileLen, int currentLen, int percent);
}
