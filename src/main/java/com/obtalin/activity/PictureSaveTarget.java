/*
 * Takes the image file that Glide downloaded, saves it to the device gallery, and then dismisses
 * the owner's dialog whether the save worked or not. Below Android Q it copies the file into a
 * Pictures folder under the app's external files directory, registers it with MediaStore, asks the
 * media scanner to scan it and shows its path. From Q on it creates a MediaStore entry under
 * Pictures/SongStudio and writes the image there, re-encoded as PNG. The isSuccess flag holds the
 * outcome of either branch and decides whether the single failure tip at the end is shown.
 */
package com.obtalin.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UriUtil;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public final class PictureSaveTarget extends SimpleTarget {

    public final PictureSaveItemListener owner;
    public final String imageUrl;

    public PictureSaveTarget(PictureSaveItemListener owner, String imageUrl) {
        this.owner = owner;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        // The request used asFile(), so the resource is the downloaded cache file.
        File file = (File) resource;
        boolean isSuccess = false;
        PictureActivity context = this.owner.activity;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String fileName = Uri.parse(this.imageUrl).getLastPathSegment();
            if (fileName == null) {
                fileName = "";
            }
            int extIndex = fileName.lastIndexOf(".");
            // The extension is taken from the URL's last path segment and must have at least one
            // character after the last dot. Example: "a/b.png" gives ".png", while "a/b." or "a/b"
            // falls back to ".jpg".
            String suffix = extIndex >= 0 && extIndex < fileName.length() - 1 ? fileName.substring(extIndex) : ".jpg";
            // The saved name is the cache file's own name plus the suffix taken from the URL.
            File dir = new File(AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, "Pictures"), file.getName() + suffix);
            isSuccess = FileUtils.copyFile(file, dir);
            // Gallery registration runs only after a successful copy. A FileNotFoundException from
            // insertImage is only logged and does not reset isSuccess, so the path tip still
            // shows.
            if (isSuccess) {
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), dir.getAbsolutePath(), dir.getName(), (String) null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, UriUtil.getUriForFile(context, dir)));
                String string = context.getResources().getString(R.string.save_file_position, dir.getAbsoluteFile());
                TipHelper.showText(string, Toast.LENGTH_LONG);
            }
        } else {
            // The display name is the current time in milliseconds plus .png, which keeps repeated
            // saves of one URL apart; the URL's own name is not used here.
            String displayName = System.currentTimeMillis() + ".png";

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, "歡樂唱唱");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.TITLE, displayName);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/SongStudio");

            Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = context.getContentResolver();
            // If insert returns null, nothing is written and isSuccess stays false, which leads to
            // the failure tip below.
            Uri uri = contentResolver.insert(insertUri, values);
            LogUtils.logPrint("PictureActivity", "insertUri: " + uri);

            if (uri != null) {
                OutputStream os = null;
                try {
                    os = contentResolver.openOutputStream(uri);
                    if (os != null) {
                        String path = file.getAbsolutePath();
                        Bitmap bitmap = null;
                        try {
                            // The cached file is decoded and compressed again as PNG at quality
                            // 100, to match the image/png MIME type. A failed decode leaves bitmap
                            // null, and isSuccess stays false.
                            bitmap = BitmapFactory.decodeStream(new FileInputStream(path), null, new BitmapFactory.Options());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        isSuccess = bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                } catch (IOException e) {
                    LogUtils.logPrint("PictureActivity", "fail: " + e.getCause());
                } finally {
                    // The stream is closed in finally, so it is released even when writing throws;
                    // a failure to close is only logged.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            LogUtils.logPrint("PictureActivity", "fail in close: " + e.getCause());
                        }
                    }
                }

                if (isSuccess) {
                    // The path in the tip is built from a fixed prefix and the display name, not
                    // read back from the inserted URI.
                    String string = context.getResources().getString(R.string.save_file_position, "/sdcard/Pictures/SongStudio/" + displayName);
                    TipHelper.showText(string, Toast.LENGTH_LONG);
                }
            }
        }

        if (!isSuccess) {
            TipHelper.showStringRes(R.string.save_file_failed, Toast.LENGTH_SHORT);
        }

        // Dismissal runs after both branches, so the menu closes after every save attempt that
        // returns normally.
        this.owner.dialog.dismiss();
    }
}
