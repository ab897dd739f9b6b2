/*
 * Receives Firebase Cloud Messaging token refreshes and passes each new token to the shared
 * GcmManager and to the IM controller; incoming messages are ignored.
 */
package com.obtalin.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtalin.im.IMProtoControler;
import com.obtalin.manager.GcmManager;
import com.obtalin.util.ScoreAndStrings;
import com.utils.LogUtils;

public class GcmMsgReceiveService extends FirebaseMessagingService{

	public final GcmManager gcmManager = GcmManager.getInstance();

	/**
	 * 当生成了新的token
	 */
	@Override
	public void onNewToken(String token) {
		LogUtils.logPrint("GcmMsgReceiveService", ScoreAndStrings.concat("Refreshed token: ", token));

		// Stored even when empty, so the manager always holds the latest value; only a non-empty
		// token is sent on to the IM controller.
		gcmManager.token = token;

		if(!TextUtils.isEmpty(gcmManager.token)) {
			IMProtoControler.getInstance().setDeviceToken(gcmManager.token);
		}
	}

	// 不处理收到的推送消息
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}


}
