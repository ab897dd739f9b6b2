/*
 * Resolves session directories through AppCacheDir. getRecordDir falls back to filesRootDir when
 * externalFilesDir is null, and getRecordDirIn lets a caller put "record" under any other root.
 */
package com.obtalin;

/**
 * Where a singing session writes its files: takes go to "record" under a storage root (the
 * external files dir by default), scratch files such as decoded pcm go to the cache.
 */
public class SingPathUtils {
    public static String getRecordDir() {
        return getRecordDirIn(AppCacheDir.externalFilesDir != null ? AppCacheDir.externalFilesDir : AppCacheDir.filesRootDir);
    }

    public static String getRecordDirIn(String rootDir) {
        return AppCacheDir.ensureSubDir(rootDir, "record");
    }

    /** Where the player keeps its decoded files (the accompaniment's music.pcm). */
    public static String getTempPath(String fileName) {
        return AppCacheDir.getMediaDir(fileName);
    }
}
