/*
 * Stores JSON cache files under cacheDir with Base64-encoded file names, optionally prefixed with
 * the current user's uid so each account gets separate files. readJson loads a whole file into one
 * string and parses it, and writeFile replaces a file's contents with a string. I/O errors are
 * printed and swallowed, so a failed read surfaces as null and a failed write leaves no signal to
 * the caller. cacheDir must be set before getDailyDir or getCacheFile is used, and nothing in this
 * class assigns it or instance.
 */
package com.obtalin.manager;

import androidx.annotation.NonNull;

import com.base64.Base64;
import com.obtalin.AppData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存管理器。用于管理以json存储的内容,文件名经过编码处理。
 */
public class CacheManager {

    public File cacheDir;
    public static CacheManager instance;

    /**
     * Creates the daily subdirectory on first use. The result of mkdirs is not checked.
     */
    public final File getDailyDir() {
        File dir = new File(cacheDir, "daily");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    @NonNull
    public final File getCacheFile(String fileName, boolean encodeUser) {
        // With encodeUser the uid and an underscore come before the name ahead of encoding, so uid
        // 42 and "gifts" encode the string "42_gifts". This needs AppData.instance.tokenInfo to be
        // set.
        if(encodeUser) {
            fileName = AppData.instance.tokenInfo.uid + "_" + fileName;
            fileName = Base64.encode(fileName);
        } else {
            fileName = Base64.encode(fileName);
        }
        File f = new File(cacheDir, fileName);
        return f;
    }

    /**
     * Returns null when the file is missing, empty, unreadable or not a JSON object. Lines are
     * joined without newlines, which is harmless for JSON because line breaks there are only
     * whitespace between tokens.
     */
    public static JSONObject readJson(File f) {
        String s = "";
        if (f.exists()) {
            StringBuffer buffer = new StringBuffer();
            FileReader r = null;
            BufferedReader b = null;
            try
            {
                r = new FileReader(f);
                b = new BufferedReader(r);
                String line = null;
                while ((line = b.readLine()) != null) {
                    buffer.append(line);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (r != null) {
                    try
                    {
                        r.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (b != null) {
                    try
                    {
                        b.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            s = buffer.toString();
        }
        // s is never null at this point, so only the length test decides whether parsing is
        // attempted.
        if ((s != null) && (s.length() > 0)) {
            try
            {
                return new JSONObject(s);
            }
            catch (JSONException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * FileWriter creates the file or truncates an existing one, so the string replaces any earlier
     * contents. The explicit flush pushes buffered text to the file before the writers are closed.
     */
    public static void writeFile(File f, String s)
    {
        FileWriter w = null;
        BufferedWriter b = null;
        try
        {
            w = new FileWriter(f);
            b = new BufferedWriter(w);
            b.write(s);
            b.flush();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (w != null) {
                    w.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (b != null) {
                    b.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
