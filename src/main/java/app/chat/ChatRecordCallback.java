/*
 * Prepares a page of chat records after the database load returns. It formats each record's time
 * and moves the chat's last-message time forward. It resets download state and turns in-progress
 * uploads and sends into failures. Records with interrupted uploads go back to the database
 * handler as message 3. The page is then posted on the EventBus as a ShowEvent with code 2041.
 */
package app.chat;

import android.util.SparseArray;

import com.database.ThreadDbHandler;
import com.obtalin.event.PageEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.im.utils.IMDBHelper;
import com.obtalin.util.TimeFormatHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public final class ChatRecordCallback implements ThreadDbHandler.Callback {
    public final ChatRecordHelper recordHelper;
    public final int sessionId;
    public final int chatId;

    public ChatRecordCallback(ChatRecordHelper recordHelper, int sessionId, int chatId) {
        this.recordHelper = recordHelper;
        this.sessionId = sessionId;
        this.chatId = chatId;
    }

    @Override
    public final void onResult(Object obj, boolean hitObservers) {
        PageEvent.OffsetRes res = (PageEvent.OffsetRes) obj;
        ArrayList lstData = res.items;
        // records whose upload was still running; they are stored back as failed
        ArrayList<ChatInfo> interrupted = new ArrayList<>();
        if (lstData != null && lstData.size() > 0) {
            // The lock on ChatRecordHelper.class guards the shared ChatMsgHelper.lastMsgTimes map,
            // but only against other code that takes the same lock.
            synchronized (ChatRecordHelper.class) {
                int size = lstData.size();
                long newestTime = -1L;
                for (int i = 0; i < size; i++) {
                    ChatInfo info = (ChatInfo) lstData.get(i);
                    if (info.timeMillis > 0L) {
                        info.time = TimeFormatHelper.instance.formatTime(info.timeMillis, false);
                        // Only the first record in list order with a positive time sets
                        // newestTime. The map only grows: a stored value of 1000 stays when this
                        // record has 900.
                        if (newestTime == -1L) {
                            newestTime = info.timeMillis;
                            SparseArray<Long> lastMsgTimes = ChatMsgHelper.instance.lastMsgTimes;
                            if (lastMsgTimes.get(this.chatId, -1L) < newestTime) {
                                lastMsgTimes.put(this.chatId, newestTime);
                            }
                        }
                    }
                    // Every record starts as a download failure. Only the type-16 case below
                    // changes this.
                    info.downloadState = ChatInfo.DOWNLOAD_FAITURE;
                    // Type-16 records whose content is not an http URL are marked downloaded
                    // instead.
                    if (info.type == 16 && !info.content.toLowerCase().startsWith("http")) {
                        info.downloadState = ChatInfo.DOWNLOAD_SUCCESS;
                    }
                    // Interrupted uploads are collected so that the failed state can be written
                    // back. Interrupted sends are changed only in memory.
                    if (info.uploadState == ChatInfo.UPLOAD_ING) {
                        info.uploadState = ChatInfo.UPLOAD_FAITURE;
                        interrupted.add(info);
                    }
                    if (info.send_state == ChatInfo.SEND_STATE_ING) {
                        info.send_state = ChatInfo.SEND_STATE_FAILED;
                    }
                }
            }
        }
        if (interrupted.size() > 0) {
            IMDBHelper helper = IMDBHelper.getInstance();
            ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
            params.loginId = this.sessionId;
            params.data = interrupted;
            // The write-back runs on the database handler's thread with this callback's sessionId
            // as loginId.
            helper.dbHandler.obtainMessage(3, params).sendToTarget();
        }
        // The event is posted even when the page is null or empty.
        EventBus.getDefault().post(new ShowEvent(2041, this.chatId, res));
    }
}
