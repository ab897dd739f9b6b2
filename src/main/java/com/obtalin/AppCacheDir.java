/*
 * Keeps the app's storage root paths in static strings and builds subfolder paths from them.
 * AppApplication.initApp sets filesRootDir and cacheRootDir before calling updateExternalFileDir,
 * and the getters depend on that order. Each getter goes through ensureSubDir, which creates the
 * folder and returns its path ending in "/".
 */
package com.obtalin;

import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.base64.Base64;
import com.obtalin.util.Util;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;

public class AppCacheDir {
    /**
     * Filled in by getAppDeviceId when the SD card is available; otherwise it stays empty.
     */
    public static String deviceIdFilePath = "";

    public static String filesRootDir;

    public static String cacheRootDir;

    public static String externalFilesDir;

    /**
     * True only once the shared-storage folder has been chosen. While it is false, each
     * updateExternalFileDir call checks again, for example after permission is granted.
     */
    public static boolean externalDirReady = false;

    /**
     * return /cache/.avatar/
     */
    public static String getAvatarDir() {
        return ensureSubDir(cacheRootDir, ".avatar");
    }

    public static String getLocalDir(String append) {
        String localDir = ensureSubDir(externalFilesDir, "local");
        // append is added after the trailing "/"; an empty append returns the folder itself.
        return Util.isEmptyString(append) ? localDir : localDir + append;
    }

    /**
     * Get medias path.
     */
    public static String getMediaDir(String append) {
        String localDir = ensureSubDir(cacheRootDir, ".media");
        return Util.isEmptyString(append) ? localDir : localDir + append;
    }


    /**
     * Return cache/.user/ followed by the encoded user file name
     */
    public static String getUserDir(String userId) {
        String userCacheDir = ensureSubDir(cacheRootDir, ".user");
        //get file object name
        String fileName = "user_" + userId;
        //encode the file name
        StringBuffer sb = new StringBuffer(userCacheDir);
        // The name is the Base64 of "user_" plus the id, for example "user_7". It is added without
        // a trailing "/", so this returns a path inside .user rather than a folder it created.
        String encodeFileName = Base64.encodeString(fileName);
        sb.append(encodeFileName);
        return sb.toString();
    }

    public static String ensureSubDir(String strRootPath, String strSubDir) {
        // For example, "/data/" with ".media" gives "/data/.media/".
        String strDirPath = strRootPath + strSubDir + "/";
        FileUtils.mkdirs(strDirPath);
        return strDirPath;
    }

    public static String getRootDir() {
        return ensureSubDir(cacheRootDir, "");
    }

    public static void updateExternalFileDir(ContextWrapper contextWrapper) {

        if (externalDirReady) {
            return;
        }
        boolean isAccessExternalStorage = false;

        boolean hasStoragePermission = false;
        // The value 0 is PERMISSION_GRANTED. From API 29 the shared folder is never chosen, so
        // externalFilesDir becomes filesRootDir.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            hasStoragePermission = ContextCompat.checkSelfPermission(
                    contextWrapper,
                    "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        } else {
            hasStoragePermission = true;
        }
        // the shared external storage is only used below Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (hasStoragePermission) {
                isAccessExternalStorage = FileUtils.isSdcardAvailable();
            }
        }

        File tmpFile = null;
        if (isAccessExternalStorage) {
            tmpFile = Environment.getExternalStorageDirectory();
        }

        if (tmpFile != null) {
            externalFilesDir = tmpFile.getAbsolutePath() + "/alravex/";
            FileUtils.mkdirs(externalFilesDir);
            externalDirReady = true;
        } else {
            externalFilesDir = filesRootDir;
        }


        LogUtils.logDebug("AppCacheDir", "updateExternalFileDir InFilesDir:" +
                filesRootDir
                + ",InCacheDir:" +
                cacheRootDir + ",ExtFilesDir:" +
                externalFilesDir);
    }

}
