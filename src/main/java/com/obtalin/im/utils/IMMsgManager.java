/*
 * Clears in-memory chat state when the signed-in user changes or logs out. An EventBus event of
 * type 2002 with state 1 compares the current user id with the last one seen and clears messages
 * if it differs. clearInstance resets that id and the chat record state before clearing.
 * clearMessages also posts code 999 to the database handler thread.
 */
package com.obtalin.im.utils;

import com.database.ThreadDbHandler;
import com.obtalin.event.EventData;
import com.obtalin.manager.UserInfoManager;

import de.greenrobot.event.EventBus;

public class IMMsgManager {

	public static IMMsgManager instance;
	public int currentUid;

	public IMMsgManager() {
		EventBus.getDefault().register(this);
	}

	public void onEventMainThread(EventData event) {
		if (event.type == 2002) {
			// event.data must be an Integer, because this cast unboxes it.
			int state = (Integer) event.data;
			if (state == 1) {
				final int uid = UserInfoManager.getInstance().myUid;
				if (currentUid != uid) {
					clearMessages();
					currentUid = uid;
				}
			}
		}

	}

	/**
	 * On logout: the logged-out user's messages leave memory, and the next login starts clean.
	 */
	public static void clearInstance() {
		if (instance != null) {
			instance.currentUid = 0;
		}
		ChatRecordHelper.instance.state = 0;
		clearMessages();
	}

	public static void clearMessages() {
		ChatRecordHelper.instance.unreadCount = 0;
		ChatMsgHelper helper = ChatMsgHelper.instance;
		IMDBHelper dbHelper = IMDBHelper.getInstance();
		ThreadDbHandler.DbParams params = new ThreadDbHandler.DbParams();
		// IMDBHelper's dbHandler, ChatRecordHelper.instance and ChatMsgHelper.instance must all be
		// set before this call, since they are used without null checks.
		dbHelper.dbHandler.obtainMessage(999, params).sendToTarget();
		helper.chatMsgs.clear();
		helper.recordInfos.clear();
		helper.sendingMsgs.clear();
		helper.uploadingMsgs.clear();
		helper.chatInfos.clear();
		helper.unreadMsgs.clear();
		helper.downloadingMsgs.clear();
		helper.readMsgs.clear();
	}
}
