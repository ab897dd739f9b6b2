/*
 * Clears the app's caches: Glide's disk cache, the avatar folder, the ".media" and ".temp"
 * folders, the player's ".dplayer-cache" folder and the string cache directory. It then tells the
 * user and updates the settings screen on the UI thread. It must run on a background thread and
 * throws before deleting anything if called on the main thread.
 */
package com.obtalin.activity;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.util.StrCacheManager;
import com.obtalin.util.TipHelper;
import com.utils.FileUtils;

import java.io.File;

public final class CacheCleanRunnable implements Runnable {
    public final SettingActivity activity;

    public CacheCleanRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final SettingActivity settingActivity = this.activity;
        Glide glide = Glide.get(settingActivity);
        // Glide's clearDiskCache may not run on the main thread, so the check is made here before
        // any files are touched.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        } else {
            glide.clearDiskCache();
            FileUtils.deleteDirectory(AppCacheDir.getAvatarDir());
            FileUtils.deleteDirectory(AppCacheDir.ensureSubDir(AppCacheDir.cacheRootDir, ".media"));
            FileUtils.deleteDirectory(AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".temp"));
            // getExternalCacheDir() returns null when external storage is unavailable, so the
            // player cache is then looked up in the internal cache directory.
            File externalCacheDir = settingActivity.getExternalCacheDir();
            if (externalCacheDir == null) {
                externalCacheDir = settingActivity.getCacheDir();
            }
            // SimpleCache.delete removes the player's cache folder together with its index in the
            // ExoPlayer database.
            SimpleCache.delete(new File(externalCacheDir, ".dplayer-cache"), new ExoDatabaseProvider(settingActivity));
            StrCacheManager strCacheManager = StrCacheManager.getInstance(settingActivity.getApplicationContext());
            File file = strCacheManager.cacheDir;
            if (file != null && file.exists()) {
                File[] listFiles = strCacheManager.cacheDir.listFiles();
                // Only direct children are deleted; File.delete() fails on a folder that still has
                // contents.
                for (File file2 : listFiles) {
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
                // The cache folder itself is deleted once its files are removed.
                strCacheManager.cacheDir.delete();
                Log.e("StrCacheManager", "删除所有文件完毕");
            }
            settingActivity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    TipHelper.showStringRes(R.string.cache_clean_over, Toast.LENGTH_SHORT);
                    SettingActivity settingActivity = activity;
                    // The cache size label is hidden once the caches are cleared.
                    settingActivity.findViewById(R.id.tv_cache_size).setVisibility(View.GONE);
                    SettingActivity.dismissLoadingDialog(settingActivity);
                }
            });
        }
    }
}
