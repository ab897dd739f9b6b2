/*
 * Upload callbacks for the room edit screen's cover image. On a result it logs the response, and
 * if the screen is not destroyed it clears the loading state and loads uploadedUrl into
 * backgroundView. It then stores that URL as roomInfo.coverUrl, posts ShowEvent 2105 and shows a
 * success tip. An error clears the loading state and shows a failure tip, and progress is only
 * logged.
 */
package com.obtalin.ktv;

import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.event.ShowEvent;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UploadManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

/**
 * 上传监听回调
 */
public final class UploadResultListener implements UploadManager.OnUploadListener {
    public final KtvRoomEditActivity activity;
    public final String uploadedUrl;

    public UploadResultListener(KtvRoomEditActivity activity, String uploadedUrl) {
        this.activity = activity;
        this.uploadedUrl = uploadedUrl;
    }

    @Override
    public void onComplete(String fileName) {

    }

    @Override
    public void onProgress(UploadManager uploadManager, String filePath, long progress, long totalLength) {
        LogUtils.logPrint("KtvRoomEditActivity", "result: progress:%d, totalLength: %d", progress, totalLength);
    }

    @Override
    public void onResult(UploadManager uploadManager, String filePath, String result) {
        LogUtils.logPrint("KtvRoomEditActivity", "ktv result: %s", result);

        KtvRoomEditActivity activity = this.activity;
        //加载图片
        if (!activity.destroyed) {
            activity.setLoading(false);
            // Loads the URL given at construction rather than the result string passed to this
            // callback.
            activity.getRequestManager().load(uploadedUrl).into(activity.backgroundView);
        }

        // The room info and the event are updated even when the screen is destroyed. Only the view
        // work above is guarded.
        activity.roomInfo.coverUrl = uploadedUrl;
        EventBus.getDefault().post(new ShowEvent(2105, uploadedUrl, Boolean.TRUE));

        TipHelper.showStringRes(R.string.upload_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void onError(UploadManager uploadManager, String filePath, int resultCode, Exception throwable) {
        // Unlike onResult, this path does not check whether the activity is destroyed.
        activity.setLoading(false);
        TipHelper.showStringRes(R.string.upload_faild, Toast.LENGTH_SHORT);
    }
}
