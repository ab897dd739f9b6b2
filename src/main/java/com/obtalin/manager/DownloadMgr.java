/*
 * Maps a music URL to a local file path inside a folder such as obtalin/.music/chosen or
 * obtalin/.music/play, and probes the places where such a file may already exist. The root is the
 * app files directory on Android 10 and above, the external storage root below that when it is
 * mounted, or FileUtils.getExternalDataDir for the extra lookups. buildLocalPath derives the name
 * in one of two layouts: the new one keeps the URL path after the host, and the old one keeps only
 * the last segment. It rejects names that resolve outside the folder. Building a path also creates
 * its parent directories, so even lookups can create folders.
 */
package com.obtalin.manager;

import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.obtalin.AppCacheDir;
import com.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class DownloadMgr {
    public static DownloadMgr instance;

    // single instance
    public static DownloadMgr getInstance() {
        // Creation is done under the class lock, so concurrent first calls share a single
        // instance.
        synchronized (DownloadMgr.class) {
            if (instance == null) {
                DownloadMgr mgr = new DownloadMgr();
                new LinkedList<>();
                new SparseArray<>(3);
                new HashMap<>(3);
                instance = mgr;
            }
        }

        return instance;
    }

    /**
     * Returns true at the first existing candidate. The order is the new layout at the storage
     * root, then the new layout in the external data dir, then the old layout there (only when the
     * new external path could be built), and finally the old layout at the storage root.
     */
    public static boolean hasChosenMusic(String url) {
        String path;
        path = resolveStoragePath(url, "obtalin/.music/chosen", false);
        if (fileExists(path)) {
            return true;
        }
        path = getExternalDataMusicPath(url, "obtalin/.music/chosen", false);
        if (fileExists(path)) {
            return true;
        }
        if (path != null) {
            path = getExternalDataMusicPath(url, "obtalin/.music/chosen", true);
            if (fileExists(path)) {
                return true;
            }
        }
        path = resolveStoragePath(url, "obtalin/.music/chosen", true);
        if (fileExists(path)) {
            return true;
        }
        path = resolveStoragePath(url, "obtalin/.music/chosen", true);
        if (fileExists(path)) {
            return true;
        }
        return false;
    }

    @Nullable
    public static String getChosenMusicPath(String url) {
        // Urls under /data are taken as local paths already and returned unchanged, and null is
        // returned as null.
        if (url == null || url.startsWith("/data")) {
            return url;
        }

        String path = resolveStoragePath(url, "obtalin/.music/chosen", false);
        // When the new layout gives no path (no storage, no derivable name, or an escaping name),
        // the old layouts are not tried.
        if (path == null || path.length() == 0) {
            return null;
        }
        if (new File(path).exists()) {
            return path;
        }

        //去找老路径
        path = resolveStoragePath(url, "obtalin/.music/chosen", true);
        if (new File(path).exists()) {
            return path;
        }

        path = getExternalDataMusicPath(url, "obtalin/.music/chosen", false);
        // The old external-data path is the last fallback and is returned whether or not that file
        // exists.
        if (path != null) {
            if (new File(path).exists()) {
                return path;
            }

            //去找老数据路径(双保险)
            return getExternalDataMusicPath(url, "obtalin/.music/chosen", true);
        }

        return null;
    }

    public static String getPlayMusicPath(String url) {
        // External storage must be mounted here even on Android 10 and above, where
        // resolveStoragePath itself would use the files directory. The old layout is tried only
        // when the new one yields null.
        if (Environment.getExternalStorageState().equals("mounted")) {
            String path = resolveStoragePath(url, "obtalin/.music/play", false);
            if (path == null) {
                path = resolveStoragePath(url, "obtalin/.music/play", true);
            }
            return path;
        }
        return null;
    }

    /**
     * Null or empty urls give null before buildLocalPath runs, so it does not see them from here.
     */
    public static String resolveStoragePath(String url, String folderName, boolean old) {
        if (url == null || url.length() == 0) {
            return null;
        }

        // API level >= 29 时使用应用自己的目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getDataMusicPath(url, folderName, old);
        }
        // 否则使用外部存储根目录

        if ("mounted".equals(Environment.getExternalStorageState())) {
            File root = Environment.getExternalStorageDirectory();
            return buildLocalPath(url, folderName, old, root);
        }

        return null;
    }

    @Nullable
    private static String getDataMusicPath(String url, String folderName, boolean old) {
        File root = new File(AppCacheDir.filesRootDir);
        return buildLocalPath(url, folderName, old, root);
    }

    @Nullable
    private static String getExternalDataMusicPath(String url, String folderName, boolean old) {
        String s = FileUtils.getExternalDataDir();
        if (s != null) {
            File root = new File(s);
            return buildLocalPath(url, folderName, old, root);
        }
        return null;
    }

    @Nullable
    public static String buildLocalPath(String url, String folderName, boolean old, File root) {
        File dir = new File(root, folderName);

        int idx;
        String fileName = null;
        if (old) {
            idx = url.lastIndexOf("/");
            if (idx >= 0) {
                fileName = url.substring(idx);
            }
        } else {
            if (url == null) {
                idx = -1;
            } else {
                idx = url.indexOf("/", 7);
            }
            if (idx >= 0) {
                fileName = url.substring(idx);
            }
        }

        if (fileName == null) {
            return null;
        }

        String localPath = dir.getAbsolutePath() + fileName;
        File file = new File(localPath);
        // Names containing ".." that climb out of the folder, such as "/../x", produce null
        // instead of a path.
        if (!isInsideDir(dir, file)) {
            return null;
        }
        // Parent directories are created here, so every successful call leaves the folder tree on
        // disk.
        File path = file.getParentFile();
        if (!path.exists()) {
            path.mkdirs();
        }
        return localPath;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling such as "chosen2" from passing as inside "chosen", and the folder itself
     * also fails the test. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileExists(@Nullable String path) {
        return path != null && new File(path).exists();
    }
}
