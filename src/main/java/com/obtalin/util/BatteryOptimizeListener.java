/*
 * Runs off the main thread as a Task: each picked stream is written to a new file in the media
 * folder. The list of files that were written is then posted to PickedImageHandler on the main
 * thread, which either crops or delivers them.
 */
package com.obtalin.util;

import android.util.Pair;

import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.task.Task;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Background task that copies picked pictures (open stream, mime type) into the app's media
 * folder, closes the streams, and reports the copies to the handler on the main thread.
 */
public final class BatteryOptimizeListener extends Task {
    public final PickedImageHandler handler;
    public final List<Pair<InputStream, String>> sources;

    public BatteryOptimizeListener(PickedImageHandler handler, List<Pair<InputStream, String>> sources) {
        this.handler = handler;
        this.sources = sources;
    }

    @Override
    public void doTask() {
        final ArrayList<String> paths = new ArrayList<String>();
        // One timestamp serves the whole batch, and the index i keeps names unique, so the second
        // source of a batch becomes pick_<time>_1 plus its extension.
        long time = System.currentTimeMillis();
        for (int i = 0; i < sources.size(); i++) {
            Pair<InputStream, String> source = sources.get(i);
            // Only "image/png" keeps .png; any other or null mime type is saved as .jpg.
            String ext = "image/png".equals(source.second) ? ".png" : ".jpg";
            String path = AppCacheDir.getMediaDir("pick_" + time + "_" + i + ext);
            // try-with-resources closes both the picked stream and the output file, even when
            // copying fails.
            try (InputStream in = source.first; FileOutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                paths.add(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // When no copy succeeded, the picker is told it was cancelled rather than handed
                // an empty list.
                if (paths.isEmpty()) {
                    handler.onCancel();
                } else {
                    handler.onCopied(paths);
                }
            }
        });
    }
}
