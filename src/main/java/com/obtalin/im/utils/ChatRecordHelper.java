/*
 * Fetching runs on the database handler thread, and the result comes back to the main thread,
 * where it refills the shared lists of ChatMsgHelper. state moves to 1 on request and to 2 after
 * the refill. Removal is sent without waiting for any answer.
 */
package com.obtalin.im.utils;

import android.os.Handler;
import android.os.Looper;

import com.database.ThreadDbHandler;
import com.obtalin.AppData;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.RecordListInfo;

import java.util.List;

/**
 * Loads the conversation list of the logged-in user from the database and deletes single stored
 * messages. state: 0 not loaded, 1 loading, 2 loaded.
 */
public class ChatRecordHelper {
    public static ChatRecordHelper instance;
    public int state;
    public int unreadCount;

    public void loadRecords() {
        state = 1;
        Handler main = new Handler(Looper.getMainLooper());
        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = AppData.instance.tokenInfo.uid;
        // The callback fires on the database thread, so it posts to the main looper; the success
        // flag is ignored, and a null result counts as no records.
        params.callback = (result, success) -> main.post(() -> onRecordsLoaded((List<RecordListInfo>) result));
        IMDBHelper.getInstance().dbHandler.obtainMessage(8, params).sendToTarget();
    }

    private void onRecordsLoaded(List<RecordListInfo> records) {
        ChatMsgHelper helper = ChatMsgHelper.instance;
        // All three collections, and unreadCount with them, are reset first, so a reload replaces
        // the old list rather than adding to it.
        helper.recordList.clear();
        helper.recordInfos.clear();
        helper.unreadCounts.clear();
        unreadCount = 0;
        if (records != null) {
            for (RecordListInfo info : records) {
                helper.recordList.add(info);
                helper.recordInfos.put(info.recordId, info);
                // Only records with status 1 and a positive type are marked unread.
                if (info.status == 1 && info.type > 0) {
                    helper.setUnread(info.recordId, info.type);
                }
            }
        }
        // state becomes 2 before helper.onRecordsLoaded runs, so code reacting there sees the load
        // as done.
        state = 2;
        helper.onRecordsLoaded();
    }

    /**
     * Message 4 goes to the same database handler with no callback, so the caller never learns the
     * outcome.
     */
    public static void removeRecord(int loginId, ChatInfo info) {
        ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
        params.loginId = loginId;
        params.data = info;
        IMDBHelper.getInstance().dbHandler.obtainMessage(4, params).sendToTarget();
    }
}
