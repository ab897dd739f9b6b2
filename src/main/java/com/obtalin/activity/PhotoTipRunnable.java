/*
 * Shows an upload message on the photo screen as a long toast, and first closes the loading dialog
 * if no uploads remain pending.
 */
package com.obtalin.activity;

import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obtalin.util.TipHelper;

public final class PhotoTipRunnable implements Runnable {
    public final PhotoActivity.UploadListener holder;
    public final Object message;

    public PhotoTipRunnable(PhotoActivity.UploadListener holder, Object message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void run() {
        PhotoActivity activity = this.holder.outer;
        DialogFragment loadingDialog = activity.loadingDialog;
        // While the count is above zero the dialog stays open; a negative count is reset to 0
        // before closing. The message must be a String, or the cast throws.
        if (loadingDialog != null && activity.pendingUploads <= 0) {
            activity.pendingUploads = 0;
            loadingDialog.dismissAllowingStateLoss();
        }
        TipHelper.showText((String) this.message, Toast.LENGTH_LONG);
    }
}
