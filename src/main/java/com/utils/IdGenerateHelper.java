/*
 * Joins a song id and a digest of a path with '_' into one string key.
 */
package com.utils;

/**
 * Key of a work in lists and progress events: the song id plus a digest of its file path (so the
 * key holds no ',' and stays apart for local works that share id 0).
 */
public class IdGenerateHelper {

    public static String generateId(long songId, String path) {
        // A null path leaves only the id and the underscore, e.g. 42 and null give '42_'.
        return songId + "_" + (path == null ? "" : Utils.md5String(path));
    }

    public static String generate(long songId, String path) {
        return generateId(songId, path);
    }
}
