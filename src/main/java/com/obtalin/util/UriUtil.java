package com.obtalin.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtil {
    //供其他应用读取的 content:// 地址（manifest 中的 <package>.fileprovider）
    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths the
        // provider declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    //本应用内使用的 file:// 地址
    public static Uri getFileUri(Context context, File file) {
        // The context is not used; the Uri comes from the file path alone.
        return Uri.fromFile(file);
    }
}
