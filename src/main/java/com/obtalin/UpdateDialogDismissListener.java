/*
 * Cancel handler for the update dialog: it drops the downloader's updateDialog reference so a
 * later version check can show the dialog again.
 */
package com.obtalin;

import android.view.View;

public final class UpdateDialogDismissListener implements View.OnClickListener {
    public final UpdateDownloader downloader;

    public UpdateDialogDismissListener(UpdateDownloader updateDownloader) {
        this.downloader = updateDownloader;
    }

    @Override
    public void onClick(View view) {
        if (this.downloader.updateDialog != null) {
            downloader.updateDialog = null;
        }
    }
}
