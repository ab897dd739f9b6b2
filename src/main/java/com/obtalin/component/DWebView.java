/*
 * A WebView whose setOverScrollMode never lets an exception escape.
 */
package com.obtalin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // View's constructor also calls setOverScrollMode, so this guard covers construction too;
        // any Throwable is printed and swallowed, leaving the mode unset.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
