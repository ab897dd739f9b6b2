/*
 * Computes the player cache folder and shows its size; the clear button deletes the cache on a
 * background thread, then reports and measures again on the UI thread.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.obtalin.R;
import com.obtalin.util.TipHelper;

import java.io.File;

/**
 * The player's media cache (".dplayer-cache"): shows its size and clears it.
 */
public class CacheSetting extends BaseActivity {
    public TextView sizeView;

    public File getPlayerCacheDir() {
        File dir = getExternalCacheDir();
        // Falls back to the internal cache folder when external storage is unavailable, so
        // showSize and the delete always look at the same folder.
        return new File(dir != null ? dir : getCacheDir(), ".dplayer-cache");
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cache_setting);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.short_video);
        sizeView = findViewById(R.id.tv_cache_size);
        showSize();
        // Deletion touches disk and a database, so it runs on a new thread; the toast and the size
        // refresh hop back to the UI thread.
        findViewById(R.id.btn_clear).setOnClickListener(v -> new Thread(() -> {
            SimpleCache.delete(getPlayerCacheDir(), new ExoDatabaseProvider(this));
            runOnUiThread(() -> {
                TipHelper.showStringRes(R.string.cache_clean_over, Toast.LENGTH_SHORT);
                showSize();
            });
        }).start());
    }

    public void showSize() {
        sizeView.setText(Formatter.formatFileSize(this, SettingInitTask.sizeOf(getPlayerCacheDir())));
    }
}
