package com.tencent.ysdk.shell;

import java.io.File;

public class StorageUtil {

    /**
     * Free bytes on the volume of path, found through its nearest existing folder; 0 when none.
     */
    public static long getAvailableSize(String path) {
        File file = path == null ? null : new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0L : file.getUsableSpace();
    }
}
