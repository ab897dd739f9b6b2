/*
 * Converts between tab-separated push records and display text. toPushString writes the type and
 * then eight notice fields. buildPushText splits such a record, picks a string resource by the
 * type in field 0, and fills it from field 3 (sender nickname), field 4 (song title) or field 6
 * (text).
 */
package com.obtalin.im.utils;

import android.content.Context;
import android.content.res.Resources;

import com.obtalin.R;
import com.obtalin.model.NoticeWorkInfo;
import com.utils.LogUtils;

public class PushStruct {

	public static String buildPushText(Context context, String push) {
		// split drops trailing empty strings, so a record that ends in empty fields yields a
		// shorter array. The length checks put "" or a space in place of fields that are missing.
		String[] arr = push.split("\t");
		try {
			Resources res = context.getResources();
			// A non-numeric type, a field read without a length check that is missing, or an
			// unknown type all return null. Exceptions are logged.
			switch (Integer.parseInt(arr[0])) {
				case 1: // 用户被关注
					return res.getString(R.string.info_push_focus,
							arr.length >= 4 ? arr[3] : "");
				case 2: // 好友
					return res.getString(R.string.info_push_friend,
							arr.length >= 4 ? arr[3] : "");
				case 3: // 用户被评论
					return res
							.getString(R.string.info_push_comment, arr.length > 6 ? arr[6] : " ");
				case 4: // 用户被点赞
					return res.getString(R.string.info_push_praise,
							arr[3], arr.length > 4 ? arr[4] : " ");
				case 5: // 新歌推送
					return res.getString(R.string.info_push_new_song,
							arr[3], arr.length > 4 ? arr[4] : " ");
				case 6: // 用户被回复
					return res.getString(R.string.info_push_answer, arr[3],
							arr.length > 6 ? arr[6] : " ");
				case 7:   //  请求合唱
					return res.getString(R.string.info_push_join_chorus, arr[3],
							arr.length > 4 ? arr[4] : " ");
				case 8:  // 送礼
					String gift_pet_name = arr[3];
					String giftRituStr = arr[6];
					// Spaces in the gift text become x, so "Rose 3" becomes "Rosex3".
					if (giftRituStr.indexOf(" ") != -1) {
						giftRituStr = giftRituStr.replace(" ","x");
					}

					return res.getString(R.string.info_push_gift_giving, gift_pet_name, giftRituStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.logError("PushStruct", e);
		}
		return null;
	}

	/**
	 * Every field, the last included, is followed by a tab. Null string fields are written as
	 * "null".
	 */
	public static String toPushString(NoticeWorkInfo n, int type) {
		StringBuffer buf = new StringBuffer();
		buf.append(type).append("\t");
		buf.append(n.fromUid).append("\t");
		buf.append(n.songId).append("\t");
		buf.append(n.fromNick).append("\t");
		buf.append(n.songTitle).append("\t");
		buf.append(n.originalArtist).append("\t");
		buf.append(n.text).append("\t");
		buf.append(n.songPhoto).append("\t");
		buf.append(n.commentId).append("\t");
		return buf.toString();
	}

}
