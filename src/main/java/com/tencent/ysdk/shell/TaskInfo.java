/*
 * Bundles one patch job's paths with a stream already opened on the patch file, so a patcher can
 * read the patch while knowing which old apk to read and which new apk to write. The constructor
 * opens the patch file at once. A missing patch path therefore fails here with
 * FileNotFoundException, before any other work is done.
 */
package com.tencent.ysdk.shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * One patch job: the old apk, the patch file and the new apk to make, and the patch's algorithm.
 */
public class TaskInfo {

    /** The patch file, read from startOffset on. */
    public static class PatchStream extends FileInputStream {
        private final String path;
        public final long fileSize;
        public final long startOffset = 0;
        public final long totalSize;
        public PatchInfo patchInfo;

        public PatchStream(String path) throws FileNotFoundException {
            super(path);
            this.path = path;
            // The super call has already opened the file, so the path exists here. With
            // startOffset fixed at 0, totalSize is always the whole file length.
            fileSize = new File(path).length();
            totalSize = fileSize;
        }

        public String getPath() {
            return path;
        }
    }

    public final String taskId;
    public final String oldApkPath;
    public final String newApkPath;
    public final short algorithm;
    public final String patchInfoKey;
    public final PatchStream patchStream;

    public TaskInfo(String taskId, String oldApkPath, String patchPath, String newApkPath, short algorithm)
            throws FileNotFoundException {
        this.taskId = taskId;
        this.oldApkPath = oldApkPath;
        this.newApkPath = newApkPath;
        this.algorithm = algorithm;
        this.patchInfoKey = taskId;
        this.patchStream = new PatchStream(patchPath);
    }
}
