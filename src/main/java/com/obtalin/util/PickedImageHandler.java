/*
 * Either passes copied picture paths straight to the listener, or crops the first path in uCrop
 * and collects the result through the activity's result-listener list. onCopied is the entry
 * point. cropOutput carries the target file from onCopied to onActivityResult, so a crop has to be
 * started before its result is handled. Every path ends in exactly one listener call: onResult
 * with the pictures or the cropped file, or onCancel.
 */
package com.obtalin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.AppCacheDir;
import com.obtalin.activity.BaseActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives pictures copied into app storage: crops the first one to ratioX:ratioY when asked,
 * then hands them to the picker's listener as LocalMedia.
 */
public final class PickedImageHandler implements OnActivityResultListener {
    /**
     * onActivityResult claims only results that carry this request code.
     */
    public static final int REQUEST_CROP = 69;

    public final boolean shouldCrop;
    public final BaseActivity activity;
    public final int ratioX;
    public final int ratioY;
    public final PhotoPickerHelper.OnPhotoPickerCompleteListener listener;
    /**
     * Set by onCopied just before the crop screen starts, then read back when its result comes in.
     */
    public String cropOutput;

    public PickedImageHandler(boolean shouldCrop, BaseActivity activity, int ratioX, int ratioY, PhotoPickerHelper.OnPhotoPickerCompleteListener listener) {
        this.shouldCrop = shouldCrop;
        this.activity = activity;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.listener = listener;
    }

    public void onCancel() {
        listener.onCancel();
    }

    //主线程：拷贝完成的文件路径
    public void onCopied(List<String> paths) {
        // Without cropping, every path is delivered. On the crop branch only paths.get(0) is used
        // and any further paths are dropped.
        if (!shouldCrop) {
            deliver(paths);
            return;
        }
        // The millisecond timestamp gives each crop its own file in the avatar directory.
        cropOutput = AppCacheDir.getAvatarDir() + "crop_" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(activity, UCropActivity.class)
                .putExtra(UCrop.EXTRA_INPUT_URI, Uri.fromFile(new File(paths.get(0))))
                .putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File(cropOutput)))
                .putExtra(UCrop.EXTRA_ASPECT_RATIO_X, (float) ratioX)
                .putExtra(UCrop.EXTRA_ASPECT_RATIO_Y, (float) ratioY);
        // This must be registered before the crop starts so that BaseActivity can route the
        // REQUEST_CROP result back to this handler.
        activity.addActivityResultListener(this);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    @SuppressWarnings("unchecked")
    public void deliver(List<String> paths) {
        ArrayList<LocalMedia> result = new ArrayList<LocalMedia>();
        for (String path : paths) {
            result.add(PhotoPickerHelper.buildLocalMedia(path));
        }
        listener.onResult(result);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // For any other request code it returns false and leaves the result unclaimed.
        if (requestCode != REQUEST_CROP) {
            return false;
        }
        // A cancelled crop and an OK result whose output file was never written both end in
        // onCancel.
        if (resultCode == Activity.RESULT_OK && new File(cropOutput).exists()) {
            LocalMedia media = PhotoPickerHelper.buildLocalMedia(cropOutput);
            media.setCut(true);
            media.setCutPath(cropOutput);
            // The single cropped file is wrapped in a mutable list and marked as cut, with its cut
            // path pointing at the crop output.
            listener.onResult(new ArrayList<LocalMedia>(Collections.singletonList(media)));
        } else {
            onCancel();
        }
        return true;
    }
}
