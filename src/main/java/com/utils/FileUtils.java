/*
 * Wraps java.io and Android storage calls for checking external storage, measuring free space,
 * creating, deleting, copying, reading and writing files, and parsing names. Each operation
 * catches its own exceptions, logs them through LogUtils, and returns false, null, 0 or an empty
 * string instead. Many public methods are other names for one implementation, so changing the core
 * method changes all of them. Streams are released through closeQuietly in a finally.
 */
package com.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and directory helpers. Failures are logged and reported through the return value, never
 * thrown. Free space is given in MB.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** External storage root, ending with "/". */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /** The app's data folder on external storage, or null when it is not mounted. */
    public static String getExternalDataDir() {
        if (!isSdcardAvailable()) {
            return null;
        }
        // Built on getSdcardPath, so the result is the storage root plus a fixed Android/data
        // folder, with no trailing slash.
        return getSdcardPath() + "Android/data/app.alravex/files";
    }

    public static double getAvailableSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            // Available bytes divided by 1024 twice gives MB as a fraction, e.g. 524288000 bytes
            // gives 500.0. A missing or bad path makes StatFs throw, which returns 0.
            return stat.getAvailableBytes() / 1024.0 / 1024.0;
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return 0;
        }
    }

    public static double getAvailableSize(String path) {
        return getAvailableSpace(path);
    }

    public static double getInternalAvailableSpace() {
        return getAvailableSpace(Environment.getDataDirectory().getPath());
    }

    public static double getInternalAvailableSize() {
        return getInternalAvailableSpace();
    }

    public static boolean exists(String path) {
        // An empty or null path counts as missing instead of reaching new File.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void mkdirs(String path) {
        if (!TextUtils.isEmpty(path)) {
            createDirs(new File(path));
        }
    }

    public static void prepareDir(String path) {
        mkdirs(path);
    }

    public static void createDirs(File dir) {
        // The result of mkdirs is ignored, so a failure to create shows up only when the folder is
        // later used.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Creates the file, and its folder, when it does not exist. */
    public static void ensureFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        // getParentFile is null for a bare file name, and createDirs skips null.
        createDirs(file.getParentFile());
        try {
            file.createNewFile();
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so recursion only goes into folders. Children go
        // first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only this last delete decides the result, so a child that could not be removed leaves
        // the folder in place and makes this false.
        return file.delete();
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean fileDelete(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    public static boolean copyFile(String from, String to) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        return copyFile(new File(from), new File(to));
    }

    public static boolean copyFile(File from, File to) {
        // Only a regular file is copied, so a folder or a missing source returns false. An
        // existing target is overwritten.
        if (from == null || !from.isFile() || to == null) {
            return false;
        }
        createDirs(to.getParentFile());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return false;
        } finally {
            closeQuietly(in, out);
        }
    }

    /** The file's text as UTF-8, or null when it can't be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The whole file is held in memory before decoding. Bytes that are not valid UTF-8
            // become replacement characters rather than an error.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String readFileToString(File file) {
        return readFile(file);
    }

    public static String readString(File file) {
        return readFile(file);
    }

    public static String readText(File file) {
        return readFile(file);
    }

    /** Writes text as UTF-8 over the file, creating its folder. */
    public static boolean writeFile(File file, String text) {
        // Null text returns false instead of truncating the file to empty.
        if (file == null || text == null) {
            return false;
        }
        createDirs(file.getParentFile());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    public static boolean writeString(File file, String text) {
        return writeFile(file, text);
    }

    public static boolean writeText(File file, String text) {
        return writeFile(file, text);
    }

    /** Name after the last '/'. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no '/', lastIndexOf gives -1, so the whole path comes back. 'music/a.mp3' gives
        // 'a.mp3', and a path ending in '/' gives ''.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Extension without the dot ("" when none); a URL's query is ignored. */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The query is cut first so a dot inside it is not taken: 'dir/song.mp3?v=1.2' gives
        // 'mp3'.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = getFileName(path);
        // Only the last dot counts, so 'a.tar.gz' gives 'gz' and '.nomedia' gives 'nomedia'.
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getExtension(String path) {
        return getFileExtension(path);
    }

    public static String parseExtension(String path) {
        return getFileExtension(path);
    }

    public static String getExtensionFromMimeType(String mimeType) {
        // MimeTypeMap returns null for an unknown type, which becomes ''.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : ext;
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    // Close errors are swallowed so that one failing stream does not stop the rest
                    // from closing.
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void closeStream(Closeable c) {
        closeQuietly(c);
    }

    public static void closeAll(Closeable out, Closeable in) {
        // Closes out before in.
        closeQuietly(out, in);
    }
}
