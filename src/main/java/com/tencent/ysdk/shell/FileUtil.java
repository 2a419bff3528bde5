/*
 * File helpers that size, delete and replace files by path, reporting failure through a boolean
 * result or an IOException.
 */
package com.tencent.ysdk.shell;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {

    /**
     * Creates the file, and its folders, at the given length.
     */
    public static void allocateFile(String path, long length) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure shows up when the file is opened below.
            parent.mkdirs();
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength grows or cuts the file to exactly length bytes.
            raf.setLength(length);
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A path with no file counts as deleted and returns true.
        return !file.exists() || file.delete();
    }

    /**
     * Replaces any file at to.
     */
    public static boolean renameFile(String from, String to) {
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return new File(from).renameTo(target);
    }
}
