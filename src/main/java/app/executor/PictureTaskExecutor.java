package app.executor;

import androidx.annotation.NonNull;

import com.luck.picture.lib.thread.PictureThreadUtils;

import java.util.concurrent.Executor;

/**
 * Hands every command to PictureThreadUtils.runOnUiThread, so tasks run wherever that utility schedules them.
 */
public final class PictureTaskExecutor implements Executor {
    @Override
    public final void execute(@NonNull Runnable command) {
        PictureThreadUtils.runOnUiThread(command);
    }
}
