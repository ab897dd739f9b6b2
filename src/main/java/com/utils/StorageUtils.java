/*
 * Reports free space on external and internal storage through FileUtils, checks whether a path
 * exists and removes recording files by name suffix. External space is 0 whenever the card is
 * unavailable, so callers can compare it with a needed size without a separate check.
 */
package com.utils;

import android.os.Environment;

import java.io.File;

/**
 * Free space (in MB) and clean-up of recording folders.
 */
public class StorageUtils {

    public static double getExternalFreeSpace() {
        if (!FileUtils.isSdcardAvailable()) {
            return 0;
        }
        return FileUtils.getAvailableSpace(Environment.getExternalStorageDirectory().getPath());
    }

    public static double getInternalFreeSpace() {
        return FileUtils.getInternalAvailableSpace();
    }

    public static boolean exists(String path) {
        return FileUtils.exists(path);
    }

    /** Deletes the files directly in dir whose names end with suffix. */
    public static void deleteFiles(String dir, String suffix) {
        if (dir == null) {
            return;
        }
        // listFiles gives null when dir is missing, is not a directory or cannot be read; only
        // direct children are matched, never files in subfolders.
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                file.delete();
            }
        }
    }
}
