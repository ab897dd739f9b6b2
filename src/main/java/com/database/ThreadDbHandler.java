/*
 * Runs the app's chat, conversation-record and room-info SQLite work on the thread of the Looper
 * it is built with, one Message at a time. Callers post a Message whose what picks the operation
 * and whose obj is a DbParams holding ids, a payload in data and, for queries, a Callback that
 * gets results on this same thread. Chat messages are also kept in memory in a ChatCacheManager
 * whose messageCache maps an int key to a LinkedList of ChatInfo. Inserts, updates and deletes of
 * chat rows also edit the matching cached list when one is present. Static helpers turn model
 * objects into ContentValues and turn cursors back into models.
 */
package com.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.database.table.IMChatInfoTable;
import com.database.table.IMRecordInfoTable;
import com.database.table.KtvRoomInfoTable;
import com.obtalin.AppData;
import com.obtalin.event.PageEvent;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.RecordListInfo;
import com.obtalin.im.utils.ChatCacheManager;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 对数据库的操作封装在子线程中
 */
public class ThreadDbHandler extends Handler {
    private static final String TAG = "ThreadDbHandler";

    /**
     * Opened elsewhere and shared by every operation here; this class never closes it.
     */
    public final SQLiteDatabase database;

    /**
     * Created per handler and used only from handleMessage paths, so on a single handler its lists
     * are read and changed from one thread only.
     */
    public final ChatCacheManager cacheManager;

    /**
     * All work runs on the given looper's thread, so operations run one after another in posting
     * order and never overlap each other.
     */
    public ThreadDbHandler(@NonNull Looper looper, SQLiteDatabase db) {
        super(looper);
        this.database = db;
        this.cacheManager = new ChatCacheManager();
    }

    /**
     * Each case casts msg.obj to DbParams except 999, which needs no object, so posting any other
     * code without a DbParams fails with a ClassCastException or NullPointerException on this
     * thread. A what value that matches no case is ignored without any message.
     */
    @Override
    public final void handleMessage(@NonNull Message msg) {
        int msgId = msg.what;
        //缓存消息
        ChatCacheManager cm = cacheManager;
        switch (msgId) {
            case 999:
                // Clears only the in-memory message lists; database rows are left as they are.
                cm.messageCache.evictAll();
                break;
            case 1:
                DbParams param = (DbParams) msg.obj;
                addChatInfo(param);
                break;
            case 2:
                param = (DbParams) msg.obj;
                // Unlike case 3, this single update runs outside an explicit transaction.
                updateChatInfo(param.loginId, (ChatInfo) param.data);
                break;
            case 4:
                param = (DbParams) msg.obj;
                deleteChatInfo(param);
                break;
            case 6:
                param = (DbParams) msg.obj;
                queryChatList(param);
                break;
            case 3:
                //批量更新聊天记录
                param = (DbParams) msg.obj;
                // The raw List is cast element by element in the loop, so one non-ChatInfo element
                // throws and the whole batch rolls back.
                List list = (List) param.data;
                int loginId = param.loginId;
                // updateChatInfo catches its own exceptions, so a failing row is logged and the
                // loop goes on. Only errors thrown outside it reach the outer catch, which skips
                // setTransactionSuccessful so endTransaction rolls back every update in the batch.
                try {
                    database.beginTransaction();
                    for (Object obj : list) {
                        ChatInfo info = (ChatInfo) obj;
                        updateChatInfo(loginId, info);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtils.logErrorWithStack(TAG, e, "updateChatList error");
                } finally {
                    database.endTransaction();
                }
                break;
            case 5:
                param = (DbParams) msg.obj;
                deleteChatList(param);
                break;
            case 9:
                param = (DbParams) msg.obj;
                addRecordInfo(param);
                break;
            case 10:
                param = (DbParams) msg.obj;
                addOrUpdateRecordInfo(param);
                break;
            case 7:
                param = (DbParams) msg.obj;
                updateRecord(param);
                break;
            case 8:
                param = (DbParams) msg.obj;
                queryRecordList(param);
                break;
            case 11:
                param = (DbParams) msg.obj;
                deleteRecordList(param);
                break;
            case 12:
                param = (DbParams) msg.obj;
                deleteRecordInfo(param);
                break;
            case 13:
                //保存收到的消息，成功后再更新会话记录
                param = (DbParams) msg.obj;
                loginId = param.loginId;
                // Here uid carries the unread count, not a chat partner; it is logged as unread
                // and copied into recordInfo.type, which recordListInfoToValues stores as
                // un_read_count.
                int uid = param.uid;
                ChatInfo info = (ChatInfo) param.data;
                RecordListInfo recordInfo = param.recordInfo;
                LogUtils.logPrint(TAG, "saveChatMessage loginId:" + loginId + ",unread:" + uid + ",msgId:" + info.msgId);
                // No loginId is set because chatInfoToValues takes login_id from AppData's token
                // uid rather than from the params.
                DbParams p = new DbParams();
                p.data = info;
                // The conversation record is written only when the message insert returned a
                // positive row id, so a failed or rejected insert leaves the conversation list
                // unchanged.
                if (addChatInfo(p)) {
                    p = new DbParams();
                    recordInfo.type = uid;
                    p.loginId = loginId;
                    p.data = recordInfo;
                    addOrUpdateRecordInfo(p);
                }
                break;
            case 14:
                //全部会话设为已读
                loginId = ((DbParams) msg.obj).loginId;
                try {
                    // loginId is an int, so joining it into the SQL text gives a plain number.
                    // Every conversation of that login gets its unread count and its read column
                    // set to 0 in one statement.
                    String sql = "update " + IMRecordInfoTable.TABLE_NAME + " set un_read_count=0,read=0 where login_id=" + loginId;
                    database.execSQL(sql);
                } catch (Exception e) {
                    LogUtils.logErrorWithStack(TAG, e, "setAllRecordRead error");
                }
                break;
            case 15:
                //插入或更新单个KTV房间信息
                param = (DbParams) msg.obj;
                Cursor cursor = null;
                try {
                    KtvRoomInfo ktvRoomInfo = (KtvRoomInfo) param.data;
                    cursor = database.rawQuery(KtvRoomInfoTable.QUERY_ROOM_INFO_EXITS_SQL, new String[]{String.valueOf(ktvRoomInfo.roomId)});
                    // The first column of the first row is read as a long; a value above zero
                    // takes the update path and anything else inserts a new KtvRoomInfoNew row
                    // keyed by room_id.
                    cursor.moveToFirst();
                    if (cursor.getLong(0) > 0) {
                        String[] whereArgs = {String.valueOf(ktvRoomInfo.roomId)};
                        ContentValues values = ktvRoomInfoToValues(ktvRoomInfo);
                        // ktvRoomInfoToValues returns null only for a null room. This case would
                        // already have failed on ktvRoomInfo.roomId before reaching it.
                        if (values != null) {
                            database.update("KtvRoomInfoNew", values, "room_id = ? ", whereArgs);
                        }
                    } else {
                        ContentValues values = ktvRoomInfoToValues(ktvRoomInfo);
                        if (values != null) {
                            database.insert("KtvRoomInfoNew", null, values);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logErrorWithStack(TAG, e, "insertOrUpdateRoomInfo error");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case 16:
                //在一个事务中批量插入或更新KTV房间信息
                param = (DbParams) msg.obj;
                List<KtvRoomInfo> ktvRoomInfoList = (List<KtvRoomInfo>) param.data;
                try {
                    database.beginTransaction();
                    for (KtvRoomInfo ktvRoomInfo : ktvRoomInfoList) {
                        // Null entries are skipped, and the inner catch logs a failing room and
                        // continues. Because of this, setTransactionSuccessful is still reached
                        // and the other rooms commit; only an error outside the loop body rolls
                        // all of them back.
                        if (ktvRoomInfo == null) continue;
                        try (Cursor roomCursor = database.rawQuery(KtvRoomInfoTable.QUERY_ROOM_INFO_EXITS_SQL, new String[]{String.valueOf(ktvRoomInfo.roomId)})) {
                            roomCursor.moveToFirst();
                            if (roomCursor.getLong(0) > 0) {
                                String[] whereArgs = {String.valueOf(ktvRoomInfo.roomId)};
                                ContentValues values = ktvRoomInfoToValues(ktvRoomInfo);
                                if (values != null) {
                                    database.update("KtvRoomInfoNew", values, "room_id = ? ", whereArgs);
                                }
                            } else {
                                ContentValues values = ktvRoomInfoToValues(ktvRoomInfo);
                                if (values != null) {
                                    database.insert("KtvRoomInfoNew", null, values);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logErrorWithStack(TAG, e, "insertOrUpdateRoomList rawQuery error");
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    LogUtils.logErrorWithStack(TAG, e, "insertOrUpdateRoomList error");
                } finally {
                    database.endTransaction();
                }
                break;
            case 17:
                //执行传入的SQL语句
                param = (DbParams) msg.obj;
                try {
                    // Only a non-empty String payload is executed; anything else is dropped
                    // without a log. execSQL runs one statement, and errors are only logged.
                    if (param.data instanceof String && !TextUtils.isEmpty((String) param.data)) {
                        database.execSQL((String) param.data);
                    }
                } catch (Exception e) {
                    LogUtils.logErrorWithStack(TAG, e, "executeSql error");
                }
                break;
        }
    }

    /**
     * Returns true only when insert gives a positive row id; insert reports -1 on failure and
     * exceptions are caught, so both cases return false. On success the message is put at the
     * front of the cached list for info.uid, but only if that list already exists; no new cache
     * entry is created here.
     */
    public final boolean addChatInfo(DbParams param) {
        long msgId = 0;
        try {
            ChatInfo info = (ChatInfo) param.data;
            msgId = info.msgId;
            ContentValues values = chatInfoToValues(info);
            long row = database.insert(IMChatInfoTable.TABLE_NAME, null, values);
            if (row > 0) {
                LinkedList<ChatInfo> list = cacheManager.messageCache.get(info.uid);
                if (list != null) {
                    list.addFirst(info);
                }
                LogUtils.logInfo(TAG, "addChatInfo success msgId:" + msgId);
                return true;
            }
            return false;
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "addChatInfo error msgId:" + msgId);
            return false;
        }
    }

    /**
     * Rows match on login id, partner uid and msg_id. The cached copy is found by msgId alone in
     * the list for info.uid, and the first match is refreshed in place through updateFrom. If
     * nothing is cached, only the database changes.
     */
    public final void updateChatInfo(int loginId, ChatInfo info) {
        try {
            ContentValues values = chatInfoToValues(info);
            String[] whereArgs = {String.valueOf(loginId), String.valueOf(info.uid), String.valueOf(info.msgId)};
            database.update(IMChatInfoTable.TABLE_NAME, values, " login_id = ? and uid = ? and msg_id = ? ", whereArgs);
            //更新内存缓存
            LinkedList<ChatInfo> list = cacheManager.messageCache.get(info.uid);
            ChatInfo cached = null;
            if (list != null) {
                for (ChatInfo item : list) {
                    if (item.msgId == info.msgId) {
                        cached = item;
                        break;
                    }
                }
            }
            if (cached != null) {
                cached.updateFrom(info);
            }
            LogUtils.logInfo(TAG, "updateChatInfo updateChatInfo msgId:" + info.msgId);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "updateChatInfo error msgId:" + info.msgId);
        }
    }

    /**
     * Paging is packed into DbParams: uid is the row offset and time is the page size. For
     * example, uid 40 and time 20 build " _id desc limit 20 offset 40", which gives the third page
     * of 20, newest first. The callback always receives an OffsetRes with success true, even after
     * an error.
     */
    private void queryChatList(DbParams param) {
        int uid = param.uid;
        int loginId = param.loginId;
        int limit = (int) param.time;
        ArrayList<ChatInfo> infoList = null;
        boolean hasMore;
        try {
            // Only the first page (offset 0) is served from the cache, under the loginId key, and
            // it is copied into a new ArrayList so the caller cannot change the cached LinkedList.
            // A cache hit always reports hasMore true.
            if (uid == 0) {
                List<ChatInfo> cachedList = cacheManager.messageCache.get(loginId);
                if (cachedList != null) {
                    infoList = new ArrayList<>(cachedList);
                }
            }
            if (infoList != null && !infoList.isEmpty()) {
                LogUtils.logPrint(TAG, "queryChatList get from cache uid:" + loginId + ",size:" + infoList.size());
                hasMore = true;
            } else {
                // The first bound value, loginId, is matched against the uid column and the token
                // uid against login_id, in that order.
                String[] whereArgs = {String.valueOf(loginId), String.valueOf(AppData.instance.tokenInfo.uid)};
                String orderBy = " _id desc limit " + limit + " offset " + uid;
                Cursor cursor = database.query(IMChatInfoTable.TABLE_NAME, null, " uid = ? and login_id = ? ", whereArgs, null, null, orderBy);
                infoList = cursorToChatInfoList(cursor);
                // Only a non-empty first page fills the cache, so later pages never replace the
                // cached head.
                if (uid == 0 && !infoList.isEmpty()) {
                    cacheManager.messageCache.put(loginId, new LinkedList<>(infoList));
                }
                // A full page means more may follow. With limit 20, a result of 20 rows gives true
                // and 7 rows gives false.
                hasMore = infoList.size() >= limit;
            }
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "queryChatList error");
            infoList = new ArrayList<>();
            // On failure the caller gets an empty list with hasMore true.
            hasMore = true;
        }
        PageEvent.OffsetRes result = new PageEvent.OffsetRes();
        result.offset = uid;
        result.items = infoList;
        result.hasMore = hasMore;
        param.callback.onResult(result, true);
    }

    private void deleteChatInfo(DbParams param) {
        String[] whereArgs;
        try {
            ChatInfo info = (ChatInfo) param.data;
            int loginId = param.loginId;
            whereArgs = new String[]{String.valueOf(loginId), String.valueOf(info.uid), String.valueOf(info.msgId)};
            database.delete(IMChatInfoTable.TABLE_NAME, " login_id = ? and uid = ? and msg_id = ? ", whereArgs);
            //删除缓存
            LinkedList<ChatInfo> list = cacheManager.messageCache.get(info.uid);
            if (list != null) {
                // The iterator is used so the matching entry can be removed during the walk
                // without a ConcurrentModificationException. Only the first entry with that msgId
                // is dropped.
                Iterator<ChatInfo> iterator = list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().msgId == info.msgId) {
                        iterator.remove();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "deleteChatInfo error");
        }
    }

    private void deleteChatList(DbParams param) {
        try {
            int loginId = param.loginId;
            int uid = param.uid;
            String[] whereArgs = {String.valueOf(loginId), String.valueOf(uid)};
            database.delete(IMChatInfoTable.TABLE_NAME, " login_id = ? and uid = ?  ", whereArgs);
            //删除缓存
            cacheManager.messageCache.remove(uid);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "deleteChatList error");
        }
    }

    public final void addOrUpdateRecordInfo(DbParams param) {
        try {
            int loginId = param.loginId;
            RecordListInfo info = (RecordListInfo) param.data;
            String[] whereArgs = {String.valueOf(loginId), String.valueOf(info.recordId)};
            // The limit 1 is part of the selection text, so the query stops after one row. Any
            // match routes to updateRecord and no match routes to addRecordInfo, both keyed by
            // loginId and info.recordId stored in uid.
            Cursor result = database.query(IMRecordInfoTable.TABLE_NAME, new String[]{"_id"}, " login_id = ? and uid = ? limit 1", whereArgs, null, null, null);
            int count = result.getCount();
            result.close();
            if (count > 0) {
                updateRecord(param);
            } else {
                addRecordInfo(param);
            }
            // Logged as success even if the chosen insert or update failed, because both catch and
            // log their own exceptions.
            LogUtils.logInfo(TAG, "addOrUpdateRecordInfo success");
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "addOrUpdateRecordInfo error");
        }
    }

    public final void addRecordInfo(DbParams param) {
        try {
            RecordListInfo info = (RecordListInfo) param.data;
            ContentValues values = recordListInfoToValues(param.loginId, info);
            database.insert(IMRecordInfoTable.TABLE_NAME, null, values);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "addRecordInfo error");
        }
    }

    public final void updateRecord(DbParams param) {
        try {
            int loginId = param.loginId;
            RecordListInfo info = (RecordListInfo) param.data;
            String[] whereArgs = {String.valueOf(loginId), String.valueOf(info.recordId)};
            ContentValues values = recordListInfoToValues(loginId, info);
            // A match rewrites every mapped column of the record, including un_read_count from
            // info.type.
            database.update(IMRecordInfoTable.TABLE_NAME, values, " login_id = ? and uid = ? ", whereArgs);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "updateRecord error");
        }
    }

    /**
     * The filter uses the current token uid, not param.loginId, and rows come newest _id first. On
     * success the callback gets the list and true; on error it gets null and false, unless the
     * list was already built.
     */
    private void queryRecordList(DbParams param) {
        List<RecordListInfo> list = null;
        try {
            String[] whereArgs = new String[]{String.valueOf(AppData.instance.tokenInfo.uid)};
            Cursor cursor = database.query(IMRecordInfoTable.TABLE_NAME, null, " login_id = ? ", whereArgs, null, null, " _id desc ");
            list = cursorToRecordList(cursor);
            param.callback.onResult(list, true);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "queryRecordList error");
            param.callback.onResult(list, false);
        }
    }

    private void deleteRecordList(DbParams param) {
        try {
            int loginId = param.loginId;
            int uid = param.uid;
            String[] whereArgs = {String.valueOf(loginId), String.valueOf(uid)};
            database.delete(IMRecordInfoTable.TABLE_NAME, " login_id = ? and uid = ? ", whereArgs);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "deleteRecordList error");
        }
    }

    private void deleteRecordInfo(DbParams param) {
        try {
            int loginId = param.loginId;
            int uid = param.uid;
            // time carries the record timestamp and data the message text. A row is deleted only
            // when login id, uid, time and msg all match exactly.
            long recordTime = param.time;
            String msg = (String) param.data;
            String[] whereArgs = {String.valueOf(loginId), String.valueOf(uid), String.valueOf(recordTime), msg};
            database.delete(IMRecordInfoTable.TABLE_NAME, " login_id = ? and uid = ? and time = ? and msg = ? ", whereArgs);
        } catch (Exception e) {
            LogUtils.logErrorWithStack(TAG, e, "deleteRecordInfo error");
        }
    }

    /**
     * login_id always comes from the current token uid, whatever id the caller passed elsewhere.
     * The other keys are the IMChatInfoTable column names read back by cursorToChatInfoList.
     */
    public static ContentValues chatInfoToValues(ChatInfo info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.uid);
        values.put("content", info.content);
        values.put("msg_id", info.msgId);
        values.put("name", info.name);
        values.put("time", info.time);
        values.put("time_millis", info.timeMillis);
        values.put("upload_compelete", info.uploadState);
        values.put("type", info.type);
        values.put("login_id", AppData.instance.tokenInfo.uid);
        values.put("read_state", info.read_state);
        values.put("voice_time", info.voiceTime);
        values.put("image_width", info.imgWidth);
        values.put("image_height", info.imgHeight);
        values.put("url", info.url);
        values.put("send_state", info.send_state);
        return values;
    }

    /**
     * The model's fields are stored under other column names: description goes to icon_url, title
     * to msg, coverUrl to name, createTime to time, status to read, updateTime to record_time,
     * recordId to uid and type to un_read_count. cursorToRecordList reverses this same mapping.
     */
    public static ContentValues recordListInfoToValues(int loginId, RecordListInfo info) {
        ContentValues values = new ContentValues();
        values.put("icon_url", info.description);
        values.put("msg", info.title);
        values.put("name", info.coverUrl);
        values.put("time", info.createTime);
        values.put("read", info.status);
        values.put("record_time", info.updateTime);
        values.put("uid", info.recordId);
        values.put("login_id", loginId);
        values.put("un_read_count", info.type);
        return values;
    }

    public static ContentValues ktvRoomInfoToValues(KtvRoomInfo info) {
        // A null room gives null, and callers skip the write when they get null.
        if (info == null) return null;
        ContentValues values = new ContentValues();
        values.put("room_id", info.roomId);
        values.put("cover_url", info.coverUrl);
        values.put("background_url", info.getBackground());
        values.put("cur_sing_uid", info.currentSingUid);
        values.put("has_packets", info.hasPackets);
        values.put("max_people_count", info.maxPeopleCount);
        values.put("online_people_count", info.onlinePeopleCount);
        values.put("room_name", info.roomName);
        values.put("room_owner_id", info.ownerId);
        values.put("room_owner_name", info.ownerName);
        values.put("_desc", info.description);
        values.put("upper_people_count", info.upperPeopleCount);
        return values;
    }

    @SuppressLint("Range")
    public static ArrayList cursorToChatInfoList(Cursor cursor) {
        ArrayList list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("msg_id"));
                ChatInfo info = new ChatInfo(id);
                info.content = cursor.getString(cursor.getColumnIndex("content"));
                info.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                info.name = cursor.getString(cursor.getColumnIndex("name"));
                info.uploadState = cursor.getInt(cursor.getColumnIndex("upload_compelete"));
                info.time = cursor.getString(cursor.getColumnIndex("time"));
                info.timeMillis = cursor.getLong(cursor.getColumnIndex("time_millis"));
                info.type = cursor.getInt(cursor.getColumnIndex("type"));
                info.voiceTime = cursor.getInt(cursor.getColumnIndex("voice_time"));
                info.read_state = cursor.getInt(cursor.getColumnIndex("read_state"));
                info.imgWidth = cursor.getInt(cursor.getColumnIndex("image_width"));
                info.imgHeight = cursor.getInt(cursor.getColumnIndex("image_height"));
                info.send_state = cursor.getInt(cursor.getColumnIndex("send_state"));
                info.url = cursor.getString(cursor.getColumnIndex("url"));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }
    @SuppressLint("Range")
    public static ArrayList cursorToRecordList(Cursor cursor) {
        // Unlike cursorToChatInfoList, a null cursor gives null here, not an empty list.
        if (cursor == null) return null;
        ArrayList list = new ArrayList();
        while (cursor.moveToNext()) {
            RecordListInfo info = new RecordListInfo();
            info.title = cursor.getString(cursor.getColumnIndex("msg"));
            info.description = cursor.getString(cursor.getColumnIndex("icon_url"));
            info.coverUrl = cursor.getString(cursor.getColumnIndex("name"));
            info.status = cursor.getInt(cursor.getColumnIndex("read"));
            info.updateTime = cursor.getLong(cursor.getColumnIndex("record_time"));
            info.createTime = cursor.getLong(cursor.getColumnIndex("time"));
            // time_string is read into filePath; no value for it is written by
            // recordListInfoToValues.
            info.filePath = cursor.getString(cursor.getColumnIndex("time_string"));
            info.recordId = cursor.getInt(cursor.getColumnIndex("uid"));
            info.type = cursor.getInt(cursor.getColumnIndex("un_read_count"));
            // A record with no unread messages is always shown as read. For example, un_read_count
            // 0 with read 1 comes back with status 0, while un_read_count 3 keeps the stored
            // status.
            if (info.type == 0 && info.status != 0) {
                info.status = 0;
            }
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * The meaning of each field depends on the message code, so a field's name does not always
     * describe its contents.
     */
    public static class DbParams {
        /**
         * Used by most operations as the login_id filter. It is not used for chat inserts, which
         * take the token uid instead.
         */
        public int loginId;
        //聊天的对方
        public int uid;

        /**
         * Page size for the chat query (case 6) and the record timestamp matched by
         * deleteRecordInfo (case 12).
         */
        public long time;

        /**
         * Called synchronously on the handler thread, so the receiver must move to another thread
         * itself if it needs one.
         */
        public Callback callback;

        /**
         * Holds a ChatInfo, RecordListInfo, KtvRoomInfo, a list of these or a SQL String,
         * depending on the message code.
         */
        public Object data;

        //与data中的ChatInfo一起，用于接收消息保存到数据库
        public RecordListInfo recordInfo;
    }

    public interface Callback {
        /**
         * success is false only from queryRecordList's error path; queryChatList always passes
         * true.
         */
        void onResult(Object result, boolean success);
    }
}
