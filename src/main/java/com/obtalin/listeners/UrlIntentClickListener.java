package com.obtalin.listeners;

import android.view.View;

import com.obtalin.util.IntentHelper;

/**
 * Opens the given URL with the given title in the in-app web view.
 */
public final class UrlIntentClickListener implements View.OnClickListener {
    public final String targetUrl;
    public final String title;

    public UrlIntentClickListener(String url, String title) {
        targetUrl = url;
        this.title = title;
    }

    @Override
    public final void onClick(View view) {
        IntentHelper.openWebView(targetUrl, title);
    }
}
