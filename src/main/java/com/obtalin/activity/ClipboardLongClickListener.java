/*
 * Copies a long-pressed text view's text to the system clipboard.
 */
package com.obtalin.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obtalin.AppApplication;

public final class ClipboardLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        ClipboardManager cmb = (ClipboardManager) AppApplication.getAvalibleContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The view must be a TextView. Its current text is stored as plain text under the label
        // "sign".
        cmb.setPrimaryClip(
            ClipData.newPlainText(
                "sign",
                ((TextView) v).getText()
            )
        );
        // Returning true consumes the long press, so no other long-click action runs.
        return true;
    }
}
