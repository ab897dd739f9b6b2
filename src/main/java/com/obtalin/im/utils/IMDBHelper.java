/*
 * Provides a lazily created shared instance that passes chat records to a database handler as
 * messages.
 */
package com.obtalin.im.utils;

import com.database.ThreadDbHandler;
import com.database.ThreadDbHandler.DbParams;
import com.obtalin.im.model.ChatInfo;

public class IMDBHelper {

	public ThreadDbHandler dbHandler;
	public static IMDBHelper instance;

	public static IMDBHelper getInstance() {
		if (instance == null) {
			synchronized (IMDBHelper.class) {
				if (instance == null) {
					instance = new IMDBHelper();
				}
			}
		}
		return instance;
	}

	public final void saveChat(int myUid, ChatInfo chatinfo) {
		DbParams params = new DbParams();
		params.loginId = myUid;
		params.data = chatinfo;
		// Posts message code 2, carrying the user id and the chat object, to dbHandler. dbHandler
		// must be assigned before this call, because nothing here sets it and it starts as null.
		dbHandler.obtainMessage(2, params).sendToTarget();
	}
}
