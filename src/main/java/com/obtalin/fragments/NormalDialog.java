/*
 * Plain Dialog created with a given theme; it adds nothing of its own.
 */
package com.obtalin.fragments;

import android.app.Dialog;
import android.content.Context;

public final class NormalDialog extends Dialog {

    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }
}
