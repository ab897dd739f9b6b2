/*
 * Copies plain text to the system clipboard through the application context, then shows a short
 * confirmation toast.
 */
package com.obtalin.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.obtalin.AppApplication;
import com.obtalin.R;

public class ShareUtils {
        public static void copyToClipboard(String text){
            ClipboardManager clipboardManager = (ClipboardManager)(AppApplication.getAvalibleContext().getSystemService(Context.CLIPBOARD_SERVICE));
            // "copyShare" is only the clip's label; the copied content is text.
            ClipData data = ClipData.newPlainText("copyShare", text);
            clipboardManager.setPrimaryClip(data);
            TipHelper.showStringRes(R.string.copy_share_over, Toast.LENGTH_SHORT);
        }
}
