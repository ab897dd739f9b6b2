/*
 * Copies a string to the system clipboard as plain text and toasts the same string.
 */
package com.obtalin.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.obtalin.util.TipHelper;

/**
 * Puts a text on the clipboard and says so.
 */
public class CopyUtil {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is made without a label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        TipHelper.showText(text, Toast.LENGTH_SHORT);
    }
}
