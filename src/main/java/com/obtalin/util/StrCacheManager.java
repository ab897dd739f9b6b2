/*
 * Caches strings on disk with an optional expiry: put and putString go through write, which stores
 * "expiry\nvalue" in a file named by the key's MD5 hash. getString reads the file back, splits off
 * the expiry and deletes stale entries. getInstance hands out one shared instance, and its public
 * methods are synchronized, so reads and writes through it do not overlap. put, saveCache, get and
 * getCache only forward to the main methods.
 */
package com.obtalin.util;

import android.content.Context;

import com.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small string cache, one file per key in cacheDir. The first line of a file is the time the
 * entry expires (0: never); an expired entry reads as null and is deleted.
 */
public class StrCacheManager {
    public static StrCacheManager instance;

    public final File cacheDir;

    public StrCacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "str_cache");
    }

    public static synchronized StrCacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the singleton does not hold on
            // to an Activity.
            instance = new StrCacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    //unit: 1 天, 2 小时, 3 分钟, 4 秒
    public static long unitMillis(int unit) {
        switch (unit) {
            case 1:
                return 24 * 3600 * 1000L;
            case 2:
                return 3600 * 1000L;
            case 3:
                return 60 * 1000L;
            default:
                return 1000L;
        }
    }

    public synchronized void put(int unit, int amount, String key, String value) {
        // The expiry is an absolute time; unit 2 with amount 3 stores now plus 3 x 3,600,000 ms.
        write(key, value, System.currentTimeMillis() + unitMillis(unit) * amount);
    }

    public void saveCache(int unit, int amount, String key, String value) {
        put(unit, amount, key, value);
    }

    public synchronized void putString(String key, String value) {
        // Expiry 0 marks an entry that never expires.
        write(key, value, 0L);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public synchronized String getString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file is read; read may return fewer bytes than asked, hence the loop until
            // the length is reached or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String text = new String(data, 0, read, StandardCharsets.UTF_8);
            // Only the first newline ends the expiry, so values may contain newlines themselves.
            int nl = text.indexOf('\n');
            // A file without a newline, or with a non-numeric first line, throws here and reads as
            // null through the catch below.
            long expires = Long.parseLong(text.substring(0, nl));
            if (expires != 0 && expires < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(nl + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String get(String key) {
        return getString(key);
    }

    public String getCache(String key) {
        return getString(key);
    }

    public File fileOf(String key) {
        // Hashing turns any key, even one containing slashes, into a valid file name.
        return new File(cacheDir, Utils.md5String(key));
    }

    public void write(String key, String value, long expires) {
        File file = fileOf(key);
        // Storing null deletes the entry instead of writing it.
        if (value == null) {
            file.delete();
            return;
        }
        // The directory is created before each write, in case it does not exist yet.
        cacheDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
