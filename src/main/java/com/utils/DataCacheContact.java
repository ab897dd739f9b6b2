/*
 * Writes a key and value through the StrCacheManager instance for the given context; saveString is
 * another name for save.
 */
package com.utils;

import android.content.Context;

import com.obtalin.util.StrCacheManager;

/**
 * Stores short strings in the app's string cache, where StrCacheManager.getString reads them.
 */
public class DataCacheContact {

    public static void save(Context context, String key, String value) {
        StrCacheManager.getInstance(context).putString(key, value);
    }

    public static void saveString(Context context, String key, String value) {
        save(context, key, value);
    }
}
