/*
 * Type 4 ends a download through AnimationFileManager, with target as the manager and data as the
 * url. Any other type, not only 3, shows data as a short toast and ignores target.
 */
package callback;

import android.widget.Toast;

import com.obtalin.manager.AnimationFileManager;
import com.obtalin.util.TipHelper;

/**
 * A failure reported on the main thread, picked by type: 3 shows the failed upload's message,
 * 4 ends an animation download of url as failed in AnimationFileManager.
 */
public final class AnimationFailTask implements Runnable {
    public final int type;
    public final Object target;
    public final String data;

    public AnimationFailTask(int type, Object target, String data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public void run() {
        if (type == 4) {
            AnimationFileManager.finishDownload((AnimationFileManager) target, data, false);
        } else {
            TipHelper.showText(data, Toast.LENGTH_SHORT);
        }
    }
}
