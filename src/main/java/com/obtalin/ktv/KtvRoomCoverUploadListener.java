/*
 * Handles upload callbacks for a KTV room's new cover image. On success it shows the cover in the
 * edit activity, unless that activity is destroyed, and stores the URL on the activity's room
 * info. If the room has no background, it also posts the cover on the EventBus. On failure it
 * clears the loading state and shows a failure tip, and progress is only logged.
 */
package com.obtalin.ktv;

import android.text.TextUtils;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.event.ShowEvent;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UploadManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

public final class KtvRoomCoverUploadListener implements UploadManager.OnUploadListener {
    public final KtvRoomEditActivity activity;
    /**
     * The URL shown and stored on success is this constructor value; the key passed to onResult is
     * only logged.
     */
    public final String coverUrl;

    public KtvRoomCoverUploadListener(KtvRoomEditActivity activity, String coverUrl) {
        this.activity = activity;
        this.coverUrl = coverUrl;
    }

    @Override
    public void onResult(UploadManager uploadManager, String fileID, String key) {
        LogUtils.logPrint("KtvRoomEditActivity", "ktv result: %s", key);
        final KtvRoomEditActivity activity = this.activity;
        final String coverUrl = this.coverUrl;
        // View work is skipped once the activity is destroyed, but the room info update and the
        // success tip below still run.
        if(!activity.destroyed) {
            activity.setLoading(false);
            activity.getRequestManager().load(coverUrl).into(activity.coverView);
        }
        // Every successful upload records the cover on roomInfo, so a later save of the room uses
        // the new URL.
        KtvRoomInfo roomInfo = activity.roomInfo;
        roomInfo.coverUrl = coverUrl;
        // A background already set on the room takes precedence; only when it is empty is the
        // cover broadcast to EventBus subscribers.
        if(TextUtils.isEmpty(roomInfo.getBackground())) {
            EventBus.getDefault().post(new ShowEvent(2105, coverUrl, false));
        }
        TipHelper.showStringRes(R.string.upload_success, Toast.LENGTH_SHORT);
    }

    @Override
    public void onError(UploadManager uploadManager, String tag, int progress, Exception e) {
        // On failure roomInfo.coverUrl keeps its previous value.
        activity.setLoading(false);
        TipHelper.showStringRes(R.string.upload_faild, Toast.LENGTH_SHORT);
    }

    @Override
    public void onProgress(UploadManager uploadManager, String fileId, long progress, long totalLength) {
        LogUtils.logPrint("KtvRoomEditActivity", "result: progress:%d, totalLength: %d", progress, totalLength);
    }

    @Override
    public void onComplete(String tag) {
    }
}
