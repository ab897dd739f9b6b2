/*
 * Enables the given view only while every watched TextView holds at least its matching length from
 * maxLengths, re-checking on each text change; the two arrays are paired by index.
 */
package com.obtalin.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * 判断 textViews 的 长度，达到maxLengths时为true
 */

public class LengthLimitedTextWatcher implements TextWatcher {

    public final int[] maxLengths;
    public final TextView[] textViews;
    public final View view;

    public LengthLimitedTextWatcher(View view, TextView[] texts, int[] maxLengths) {
        this.view = view;
        this.textViews = texts;
        this.maxLengths = maxLengths;

    }
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isEnable = true;
        for(int i = 0; i< textViews.length; i++) {
            // One short field is enough to disable: with limits {4, 6}, texts of 4 and 5
            // characters leave the view disabled. An empty textViews array enables it.
            if (textViews[i].length() < maxLengths[i]) {
                isEnable = false;
                break;
            }
        }

        view.setEnabled(isEnable);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
