package com.tencent.ysdk.shell;

/**
 * The files of one patch job: the old apk, and the temporary files beside the new apk.
 */
public class ArchiveEntry {

    private final String oldApkPath;
    private final String newApkPath;

    public ArchiveEntry(String oldApkPath, String newApkPath) {
        this.oldApkPath = oldApkPath;
        this.newApkPath = newApkPath;
    }

    public String getOldApkPath() {
        return oldApkPath;
    }

    /** The new apk while it is being written. */
    public String getMergingApkPath() {
        return newApkPath + ".merging";
    }

    /** The old apk's inflated records, one after another. */
    public String getOldEntryPath() {
        return newApkPath + ".oldentry";
    }

    /** The new apk's records as bspatch makes them, before deflate. */
    public String getNewEntryPath() {
        return newApkPath + ".newentry";
    }
}
