/*
 * Each upload is queued on a single worker thread and reports progress and its result back through
 * a main-thread handler. On success the task stores the url, posts event 2127 and hands the
 * message to ChatMsgHelper for sending. On failure it marks the message failed and saves it. Each
 * notice goes to whichever listener is set at that moment, so switching adapters redirects later
 * notices.
 */
package com.obtalin.im.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.http.HttpConnectionUploader;
import com.http.Response;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.adapter.ChatAdapter;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.url.URLConst;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uploads one conversation's photos or voice files over "im.upload", one at a time, then sends
 * each message with the returned url. The adapter shown for the conversation hears the progress.
 */
public class UploadQueueTask {
    public interface OnUploadStateChangeListener {
        void onUploadStateChanged(long msgId);

        void onUploadProgressChanged(long msgId);

        void onUploadFinished(long msgId);
    }

    /**
     * There is one thread, so uploads run strictly one after another in the order addTask was
     * called.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When this is null, notices are dropped; setAdapter replaces any earlier listener.
     */
    public OnUploadStateChangeListener listener;

    public void setAdapter(ChatAdapter adapter) {
        listener = adapter;
    }

    /**
     * The tag is "kind,msgId,uid"; event 2127 carries its "msgId,uid" part once the upload is done.
     */
    public void addTask(final ChatInfo info, final String tag, final File file, final HashMap params, final boolean isImage) {
        if (isImage) {
            // Decoding bounds only reads the size without loading pixels, and it runs on the
            // caller's thread before the upload is queued.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            info.imgWidth = options.outWidth;
            info.imgHeight = options.outHeight;
        }
        executor.execute(() -> {
            HttpConnectionUploader uploader = new HttpConnectionUploader();
            HashMap<String, String> files = new HashMap<>();
            files.put(file.getPath(), "file");
            // The upload goes to URLConst.api() with the "param" entry of params as its parameter
            // string.
            uploader.init(URLConst.api(), files, (String) params.get("param"), null);
            uploader.progressListener = (current, total) -> {
                // A total of 0 is skipped to avoid dividing by zero; 512 of 2048 bytes gives
                // progress 25.
                if (total.longValue() > 0) {
                    info.progress = (int) (current.longValue() * 100 / total.longValue());
                    handler.post(() -> notifyListener(1, info.msgId));
                }
            };
            // url stays null on an exception, an unsuccessful response, missing data or no "url"
            // key, and onUploaded treats null as failure.
            String url = null;
            try {
                Response response = new Response(uploader.upload());
                JSONObject data = response.getData();
                if (response.isSuccess() && data != null) {
                    url = data.optString("url", null);
                }
            } catch (Exception e) {
                LogUtils.logErrorWithStack("UploadQueueTask", e, "upload error " + tag);
            }
            final String resultUrl = url;
            // The result is handed to the main thread, so ChatInfo updates and listener calls
            // happen there.
            handler.post(() -> onUploaded(info, tag, resultUrl));
        });
    }

    private void onUploaded(ChatInfo info, String tag, String url) {
        if (url == null) {
            // On failure the message is saved with its failed states, and the listener gets a
            // state change.
            info.uploadState = ChatInfo.UPLOAD_FAITURE;
            info.send_state = ChatInfo.SEND_STATE_FAILED;
            ChatMsgHelper.saveMessage(info);
            notifyListener(0, info.msgId);
            return;
        }
        info.url = url;
        info.uploadState = ChatInfo.UPLOAD_COMPELETE;
        info.progress = 100;
        // The kind before the first comma is dropped: the tag "img,55,7" posts "55,7".
        EventBus.getDefault().post(new ShowEvent(2127, tag.substring(tag.indexOf(',') + 1), null));
        ChatMsgHelper.instance.sendMessage(info, false);
        notifyListener(2, info.msgId);
    }

    /**
     * A what of 0 is a state change, 1 is progress, and anything else is a finish.
     */
    private void notifyListener(int what, long msgId) {
        // The listener is read once, so the null check and the call use the same object.
        OnUploadStateChangeListener l = listener;
        if (l == null) {
            return;
        }
        if (what == 0) {
            l.onUploadStateChanged(msgId);
        } else if (what == 1) {
            l.onUploadProgressChanged(msgId);
        } else {
            l.onUploadFinished(msgId);
        }
    }
}
