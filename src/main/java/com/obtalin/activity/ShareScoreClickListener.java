/*
 * Shares a picture of the score panel to Facebook. After a login check, it captures the panel's
 * view into a JPEG in the app cache. It then reloads the file as a bitmap at the captured size and
 * opens the share dialog with a captioned photo.
 */
package com.obtalin.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.controller.LoginController;
import com.obtalin.util.ImageUtil;

public final class ShareScoreClickListener implements View.OnClickListener {
    public final SongEditActivity activity;

    public ShareScoreClickListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (LoginController.getInstance().showLoginDialogIfNeeded()) {
            // If a login dialog was shown instead, nothing is captured or shared.
            return;
        }
        SongEditActivity activity = this.activity;
        int w, h;
        View sourceView = activity.findViewById(R.id.ll_score_tips_center);
        // The close and share buttons are hidden before the capture so they stay out of the
        // picture. They are shown again afterwards.
        activity.closeScoreTipsButton.setVisibility(View.GONE);
        activity.shareButton.setVisibility(View.GONE);
        sourceView.setDrawingCacheEnabled(true);
        sourceView.buildDrawingCache();
        Bitmap b = sourceView.getDrawingCache();
        // Width, height and the saved file are taken before the drawing cache is turned off,
        // because turning it off frees the cached bitmap.
        w = b.getWidth();
        h = b.getHeight();
        String shareImagePath = AppCacheDir.getRootDir() + "score_share.jpg";
        ImageUtil.saveBitmap(b, shareImagePath);
        sourceView.setDrawingCacheEnabled(false);
        activity.closeScoreTipsButton.setVisibility(View.VISIBLE);
        activity.shareButton.setVisibility(View.VISIBLE);
        // The tips panel closes once the image has been saved.
        activity.scoreTipsLayout.setVisibility(View.GONE);
        Bitmap bitmap = ImageUtil.loadRotatedBitmap(w, h, shareImagePath);
        SharePhoto photo = new SharePhoto.Builder()
            .setBitmap(bitmap)
            .setCaption(activity.getString(R.string.app_name) + "(https://www.karaoke.example/)")
            .setImageUrl(Uri.parse("https://www.karaoke.example/"))
            .build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        ShareDialog.show(activity, content);
    }
}
