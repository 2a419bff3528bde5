/*
 * Public fields for one patch job, which can be changed freely, grouped under the final key that
 * PatchInfoStore uses to find the object and later drop it.
 */
package com.tencent.ysdk.shell;

/**
 * What one patch job reports: its files and sizes, its timings, how it ended. networkType "0"
 * (a metered network) limits the waits for the inflate and deflate tasks.
 */
public class PatchInfo {
    public final String key;
    /**
     * Starts as "1", the unmetered case; only "0" limits the waits for the inflate and deflate
     * tasks.
     */
    public String networkType = "1";
    /**
     * Paths and text fields start empty rather than null, so reports and string joins see null
     * only if a caller assigns it.
     */
    public String oldApkPath = "";
    public String newApkPath = "";
    public String patchPath = "";
    public short patchAlgorithm;
    public int recordCount;
    public int oldDataSize;
    public int patchingTaskCount;
    public int resumed;
    public int resumedEntryCount;
    public int mergedEntryCount;
    public int totalEntryCount;
    public int newEntrySize;
    public int diffFileSize;
    public long oldApkSize;
    public long newApkSize;
    public long patchSize;
    public long patchDataSize;
    /**
     * toString and the report both take the merge cost as mergeEndTime minus mergeStartTime; for
     * example, 1500 and 4200 give 2700.
     */
    public long mergeStartTime;
    public long mergeEndTime;
    public long patchEndTime;
    public long allocateCost;
    public long inflateCost;
    public long inflateStartTime;
    public long bspatchCost;
    public long deflateCost;
    public long deflateStartTime;
    public long entryMergeCost;
    public String extraInfo = "";
    public int errorCode;
    public int resultCode;
    public String errorMessage = "";

    public PatchInfo(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "PatchInfo{key=" + key + ", algorithm=" + patchAlgorithm + ", result=" + resultCode + ", error=" + errorCode
                + ", entries=" + totalEntryCount + ", newApkSize=" + newApkSize + ", patchSize=" + patchSize
                + ", mergeCost=" + (mergeEndTime - mergeStartTime) + "}";
    }
}
