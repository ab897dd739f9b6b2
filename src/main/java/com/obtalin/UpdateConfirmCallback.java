/*
 * Click handler for the update dialog. It forgets the dialog in the downloader and, when the
 * offered update has a url, opens it with an ACTION_VIEW intent.
 */
package com.obtalin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * Confirming the update opens the download address the server gave.
 */
public final class UpdateConfirmCallback implements View.OnClickListener {
    public final UpdateDownloader downloader;

    public UpdateConfirmCallback(UpdateDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onClick(View view) {
        UpdateDownloader.UpdateInfo info = downloader.updateInfo;
        // Cleared whether or not a url exists, so after the tap the downloader no longer refers to
        // the dialog.
        downloader.updateDialog = null;
        if (info != null && !TextUtils.isEmpty(info.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
            // NEW_TASK lets startActivity work from the view's context even when that context is
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }
    }
}
