/*
 * Walks the old external folder into a flat list of files, then copies each one to the same
 * relative path under AppCacheDir.filesRootDir. A percentage is posted to the splash after each
 * file and 100 when done. Finishing clears the CONFIG_SCOPED_STORAGE_UPGRADE flag;
 * DataUpgradeThread reuses copyLegacyDir with its own run.
 */
package com.obtalin.activity;

import android.os.Environment;

import com.obtalin.AppCacheDir;
import com.obtalin.Configure;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies the files kept in the shared storage folder of older versions into the app's own folder
 * (scoped storage), showing the progress, then continues the launch.
 */
public class CacheDirUpgradeThread extends Thread {
    public final SplashActivity activity;

    public CacheDirUpgradeThread(SplashActivity activity) {
        super("CacheDirUpgrade");
        this.activity = activity;
    }

    @Override
    public void run() {
        copyLegacyDir();
        SplashActivity.postToHandler(activity, 100);
    }

    public final void copyLegacyDir() {
        File from = new File(Environment.getExternalStorageDirectory(), "alravex");
        ArrayList<File> files = new ArrayList<>();
        listFiles(from, files);
        String fromRoot = from.getAbsolutePath();
        int total = files.size();
        for (int i = 0; i < total; i++) {
            File file = files.get(i);
            // The path below the old root is kept: e.g. <root>/songs/a.mp3 becomes
            // filesRootDir/songs/a.mp3.
            File to = new File(AppCacheDir.filesRootDir, file.getAbsolutePath().substring(fromRoot.length()));
            // Files already in the new folder are newer than the old copies and are kept.
            if (!to.exists()) {
                FileUtils.createDirs(to.getParentFile());
                FileUtils.copyFile(file, to);
            }
            // Progress counts the files done before this one, e.g. index 5 of 20 posts 25; the
            // final 100 comes from run. With no files the loop never runs, so total is never a
            // divisor of zero.
            SplashActivity.postToHandler(activity, i * 100 / total);
        }
        LogUtils.logPrint("SplashActivity", "cache dir upgraded, %d files", total);
        Configure configure = Configure.getInstance();
        configure.prefs.putBoolean("CONFIG_SCOPED_STORAGE_UPGRADE", false);
        configure.prefs.apply();
    }

    /**
     * Depth first; a folder that is missing or can't be listed gives null from listFiles and adds
     * nothing.
     */
    public static void listFiles(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.add(child);
            }
        }
    }
}
