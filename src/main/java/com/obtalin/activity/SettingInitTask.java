/*
 * Measures cache folders on a worker and posts the total to the settings screen. sizeOf walks a
 * file tree, adding up file lengths. run sums six locations and then switches to the UI thread,
 * which is required before touching the TextView.
 */
package com.obtalin.activity;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.AppCacheDir;
import com.obtalin.util.StrCacheManager;

import java.io.File;

/**
 * Runs off the UI thread: adds up the caches that clearing removes and shows the total on the
 * clear-cache row (hidden when empty).
 */
public final class SettingInitTask implements Runnable {
    public final SettingActivity activity;

    public SettingInitTask(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * A null or missing path counts as 0. A directory whose listFiles returns null also counts as
     * 0 instead of failing. Recursion goes as deep as the directory tree.
     */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    @Override
    public void run() {
        final SettingActivity settingActivity = activity;
        File externalCacheDir = settingActivity.getExternalCacheDir();
        // Without external storage getExternalCacheDir returns null, so the player cache is looked
        // for under the internal cache directory instead.
        if (externalCacheDir == null) {
            externalCacheDir = settingActivity.getCacheDir();
        }
        final long size = sizeOf(Glide.getPhotoCacheDir(settingActivity))
                + sizeOf(new File(AppCacheDir.getAvatarDir()))
                + sizeOf(new File(AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".media")))
                + sizeOf(new File(AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".temp")))
                + sizeOf(new File(externalCacheDir, ".dplayer-cache"))
                + sizeOf(StrCacheManager.getInstance(settingActivity.getApplicationContext()).cacheDir);
        // Only the view change is posted back; the slow directory walk stays on the calling
        // thread.
        settingActivity.runOnUiThread(() -> {
            TextView sizeView = settingActivity.findViewById(R.id.tv_cache_size);
            // A total of exactly 0 hides the row, so an empty cache shows no size at all.
            if (size > 0) {
                sizeView.setText(Formatter.formatFileSize(settingActivity, size));
                sizeView.setVisibility(View.VISIBLE);
            } else {
                sizeView.setVisibility(View.GONE);
            }
        });
    }
}
