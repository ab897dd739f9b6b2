/*
 * Static helpers that post events on the default greenrobot EventBus, each wrapping its arguments
 * in a ShowEvent or EventData under a fixed event code. Several payloads are comma-joined strings
 * that receivers must split. postGiftEvent instead packs seven positional values into an Object
 * array.
 */
package com.obtalin.util;

import com.obtalin.event.EventData;
import com.obtalin.event.ShowEvent;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.EventListItem;
import com.obtalin.model.UserInfo;
import com.obtalin.model.gson.GiftInfo;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventNotify {
	/**
	 * The payload is the flag followed by ",true", for example "false,true".
	 */
	public static void postPlayerEnabled(boolean enabled) {
		LogUtils.logStackTrace("EventNotify", "enabledCurrentPlayer");
		EventBus.getDefault().post(new ShowEvent(2056, enabled + ",true"));
	}

	/** ChosenSongDialogFragment closes the activities above it and then itself on this event. */
	public static void postCloseChosenSongDialog() {
		EventBus.getDefault().post(new ShowEvent(2093, null));
	}

	/**
	 * Example: what 5 and isPair 1 are posted under code 2086 as "5,1".
	 */
	public static void postPairEvent(int what, int isPair) {
		String data = what + "," + isPair;
		EventBus.getDefault().post(new EventData(2086, data));
	}

	/**
	 * Here the caller's what is the event code itself, and the list goes into the payload without
	 * a copy.
	 */
	public static <T> void postListEvent(int what, List<T> list, boolean hasMore) {
		EventListItem<T> item = new EventListItem<>(0);
		item.hasMore = hasMore;
		item.items = list;
		EventBus.getDefault().post(new EventData(what, item));
	}

	/**
	 * what travels inside the string payload, while the event code is always 2064.
	 */
	public static void postBoolEvent(int what, boolean isPrivate) {
		String data = what + "," + isPrivate;
		EventBus.getDefault().post(new EventData(2064, data));
	}

	/**
	 * Updates the cached profile in place and posts only when bean or point actually changes. It
	 * does nothing when no user is loaded.
	 */
	public static void updateUserStatus(int bean, int point) {
		UserInfo user = UserInfoManager.getInstance().getMyInfo();
		if (user != null && (user.bean != bean || user.point != point)) {
			user.bean = bean;
			user.point = point;
			EventBus.getDefault().post(new ShowEvent(2110, bean + "," + point));
		}
	}

	/**
	 * Receivers read the array by position: gift, qty, insertGift, onBroadLastListener, openid,
	 * filtered ids, exData.
	 */
	public static void postGiftEvent(GiftInfo gift, int qty, boolean insertGift, boolean onBroadLastListener, String openid, int[] userIds, JSONObject exData) {
		Object[] args = new Object[7];
		args[0] = gift;
		args[1] = qty;
		args[2] = insertGift;
		args[3] = onBroadLastListener;
		args[4] = openid;

		// Index 5 is never null. Example: null gives an empty array, and {3, 0, -1, 7} becomes {3,
		// 7}.
		if (userIds == null) {
			args[5] = new int[0];
		} else {
			// 只保留有效(大于0)的ID
			List<Integer> data = new ArrayList<Integer>();
			for (int i = 0; i < userIds.length; i++) {
				if (userIds[i] > 0) {
					data.add(userIds[i]);
				}
			}

			int[] ids = new int[data.size()];
			for (int i = 0; i < data.size(); i++) {
				ids[i] = data.get(i);
			}

			args[5] = ids;
		}

		args[6] = exData;
		EventBus.getDefault().post(new ShowEvent(2082, args));
	}
}
