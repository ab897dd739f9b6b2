/*
 * Turns a batch of picked media into sent chat photos. Each item is scaled into a new cache file
 * on the thread that runs this task. Only the send is posted to the main looper, so ChatController
 * is touched only there. Sends are queued one by one as their files are written, so they go out in
 * pick order.
 */
package chatlistener;

import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;
import com.obtalin.AppCacheDir;
import com.obtalin.im.controller.ChatController;
import com.obtalin.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Scales each picked image to at most 720x1280 into the media cache, then sends it as a photo
 * message (type 17) from the main thread.
 */
public final class ChatImagePickTask implements Runnable {
    public final ChatController controller;
    public final ArrayList<LocalMedia> medias;

    public ChatImagePickTask(ChatController controller, ArrayList<LocalMedia> medias) {
        this.controller = controller;
        this.medias = medias;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        for (LocalMedia media : medias) {
            // The file name comes from System.nanoTime, so each item in the loop gets its own
            // file.
            final File file = new File(AppCacheDir.getMediaDir(System.nanoTime() + ".jpg"));
            ImageUtil.loadAndSaveBitmap(720, 1280, media.getPath(), file.getPath());
            // The file variable is final so the posted Runnable can capture it. The send reads the
            // file later, after the loop may have moved on to the next item.
            main.post(new Runnable() {
                @Override
                public void run() {
                    controller.sendMediaFile(17, 0, file);
                }
            });
        }
    }
}
