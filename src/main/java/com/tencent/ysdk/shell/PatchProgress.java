package com.tencent.ysdk.shell;

/**
 * How far a patch job got, saved so a paused run can resume. Status: 2 patching, 3 pausing,
 * 4 paused, 6 canceled, 7 succeeded, 8 failed. Stage (bsdiff algorithms): 0 inflate pending,
 * 1 inflated, 2 bspatched, 3 deflated.
 */
public class PatchProgress {
    public final String oldApkPath;
    public final String patchPath;
    public final String newApkPath;
    public final short algorithm;
    public int status;
    public int stage;
    public int inflatedCount;
    public int deflatedCount;
    public int diffLength;
    public int currentLength;
    public int percent;
    public int successEntryCount;
    public long successFilePosition;

    public PatchProgress(String oldApkPath, String patchPath, String newApkPath, short algorithm) {
        this.oldApkPath = oldApkPath;
        this.patchPath = patchPath;
        this.newApkPath = newApkPath;
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        return "PatchProgress{status=" + status + ", stage=" + stage + ", inflated=" + inflatedCount + ", deflated="
                + deflatedCount + ", diff=" + diffLength + ", current=" + currentLength + ", entries=" + successEntryCount
                + ", position=" + successFilePosition + "}";
    }
}
