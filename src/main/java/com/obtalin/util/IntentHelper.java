/*
 * Builds and launches intents for the app's screens. It uses the top activity from ActivityManager
 * as the context and passes screen parameters as string-keyed extras. Launches go either through
 * ActivityManager.startCurrentActivity or straight through the activity's startActivity or
 * startActivityForResult. Some helpers return quietly when there is no top activity, while others
 * use it without a check. startSingRecordActivity also queues a sing-count request through
 * TaskManager before launching.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.HappyAgentActivity;
import com.obtalin.activity.LocalSongNewActivity;
import com.obtalin.activity.LyricMarketActivity;
import com.obtalin.activity.MainActivity;
import com.obtalin.activity.SearchActivity;
import com.obtalin.activity.ShopProductActivity;
import com.obtalin.activity.ShopProductListActivity;
import com.obtalin.activity.SongInfoActivity;
import com.obtalin.activity.UserInfoActivity;
import com.obtalin.activity.WebViewActivity;
import com.obtalin.activity.WorkActivity;
import com.obtalin.im.ChatActivity;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvLiveActivity;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.ShopProduct;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.SongInfo;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.task.TaskManager;
import com.utils.LogUtils;

public class IntentHelper {
	/**
	 * Opening a chat with the signed-in user's own uid shows a short toast and launches nothing.
	 */
	public static void startChatActivity(int uid, String nick) {
		if (uid == UserInfoManager.getInstance().myUid) {
			TipHelper.showStringRes(R.string.forbid_chat_yourself, Toast.LENGTH_SHORT);
			return;
		}
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", nick);
		ActivityManager.startCurrentActivity(intent);
	}

	/**
	 * Does nothing when there is no top activity.
	 */
	public static void startHappyAgentActivity(int uid, int position) {
		Context context = ActivityManager.getInstance().getTopActivity();
		if (context != null) {
			Intent intent = new Intent(context, HappyAgentActivity.class);
			intent.putExtra("USER_ID", uid);
			intent.putExtra("TAB_POSITION", position);
			context.startActivity(intent);
		}
	}

	/**
	 * The room is looked up in KtvDataManager. When it is not cached, a bare KtvRoomInfo carrying
	 * only the room id is sent instead, so the info extra is always present.
	 */
	public static void startKtvLiveActivity(int roomId) {
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(activity, KtvLiveActivity.class);
		intent.putExtra("RoomId", roomId);
		KtvRoomInfo info = KtvDataManager.instance.findRoom(roomId);
		if (info == null) {
			info = new KtvRoomInfo();
			info.roomId = roomId;
		}
		intent.putExtra("info", info);
		ActivityManager.startCurrentActivity(intent);
	}

	/**
	 * The page address carries the session token and the encoded device key as query parameters,
	 * and the title comes from the experience_desc string. The top activity is used without a null
	 * check.
	 */
	public static void openLevelWebView() {
		Context context = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("ACTION_WEBVIEW_URL", "https://karaoke-app.example/app/level/index.php?os=android&token=" + AppData.instance.tokenInfo.token + "&uuid=" + AppApplication.buildEncodedDeviceKey());
		intent.putExtra("ACTION_WEBVIEW_TITLE", context.getString(R.string.experience_desc));
		context.startActivity(intent);
	}

	/**
	 * Always opens at position 0 and passes whether the screen was opened from KTV.
	 */
	public static void startLocalSongActivity(boolean isFromKtv) {
		Context context = ActivityManager.getInstance().getTopActivity();
		if (context != null) {
			int mode = LocalSongNewActivity.DEFAULT_MODE;
			Intent intent = new Intent(context, LocalSongNewActivity.class);
			intent.putExtra("key_pos", 0);
			intent.putExtra("isFromKtv", isFromKtv);
			context.startActivity(intent);
		}
	}

	/**
	 * Forwards the song and the cut and MV flags unchanged, with no null check on the top
	 * activity.
	 */
	public static void startLyricMarketActivity(SongInfo info, boolean isCut, boolean isMv) {
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(activity, LyricMarketActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("isCut", isCut);
		intent.putExtra("isMv", isMv);
		ActivityManager.startCurrentActivity(intent);
	}

	public static void startSearchActivity(int from_type) {
		Context context = ActivityManager.getInstance().getTopActivity();
		if (context != null) {
			Intent intent = new Intent(context, SearchActivity.class);
			intent.putExtra("key_from_type", from_type);
			context.startActivity(intent);
		}
	}

	/**
	 * The product extra is added only when a product is given, so the receiving screen finds it
	 * absent rather than null. The shop id and category id are always sent.
	 */
	public static void startShopProductActivity(long shopId, ShopProduct shopProduct, int shopProductCid) {
		Context context = ActivityManager.getInstance().getTopActivity();
		if (context != null) {
			Intent intent = new Intent(context, ShopProductActivity.class);
			intent.putExtra("SHOP_ID", shopId);
			intent.putExtra("SHOP_PRODUCT_CID", shopProductCid);
			if (shopProduct != null) {
				intent.putExtra("SHOP_PRODUCT", shopProduct);
			}
			context.startActivity(intent);
		}
	}

	public static void startShopProductListActivity() {
		Context context = ActivityManager.getInstance().getTopActivity();
		if (context != null) {
			context.startActivity(new Intent(context, ShopProductListActivity.class));
		}
	}

	/**
	 * Fills in an intent supplied by the caller, so the caller chooses the target screen. The
	 * music, lyric, original and ktvMv paths each come from DownloadMgr's chosen local copy of
	 * that field. info must not be null, since its fields are read at once.
	 */
	public static void startSingRecordActivity(Intent intent, SongInfo info, int mode, boolean isCreateChorus, String lyricCutPath, int startTime, int endTime) {
		String chpath = DownloadMgr.getInstance().getChosenMusicPath(info.music);
		String lypath = DownloadMgr.getInstance().getChosenMusicPath(info.lyric);
		String opath = DownloadMgr.getInstance().getChosenMusicPath(info.original);
		String mtvpath = DownloadMgr.getInstance().getChosenMusicPath(info.ktvMv);
		SingRecordData recordData = new SingRecordData();
		recordData.musicID = info.id;
		recordData.musicName = info.name;
		recordData.musicFilePath = chpath;
		recordData.originaPath = opath;
		recordData.musicLyricPath = lypath;
		recordData.recordModel = mode;
		recordData.isCreateChorus = isCreateChorus;
		recordData.startTime = startTime;
		recordData.endTime = endTime;
		recordData.mtvFilePath = mtvpath;
		// From mode 2 upward a lyric cut is attached, and an explicit lyricCutPath wins over the
		// song's chorusInfo. For example, mode 2 with a null path gets chorusInfo, while mode 1
		// gets neither.
		if (mode >= 2) {
			if (lyricCutPath != null) {
				recordData.lyricCutPath = lyricCutPath;
			} else {
				recordData.lyricCutInfo = info.chorusInfo;
			}
		}
		intent.putExtra("SingRecordData", recordData);
		intent.putExtra("mode", mode);
		intent.putExtra("SongInfo", info);
		LogUtils.logPrint("IntentHelper", "  " + recordData.startTime);
		// Report the sing count of this song to the server
		SongDataMgr songDataMgr = SongDataMgr.getInstance();
		// The request is queued under task code 4043 with SongDataMgr as listener. The screen
		// opens without waiting for the response.
		URLParam param = new URLParam("melody._singCount");
		param.put("song", String.valueOf(info.id));
		HttpJsonTask task = new HttpJsonTask(4043, param.build(true));
		task.setListener(songDataMgr);
		TaskManager.getInstance().addTask(task);
		ActivityManager.startCurrentActivity(intent);
	}

	/**
	 * Sends issue and fromEvent along with the song id. The KTV variant below sets isFromKtv
	 * instead and sends neither.
	 */
	public static void startSongInfoActivity(int songId, int issue, boolean fromEvent, boolean isChorus) {
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(activity, SongInfoActivity.class);
		intent.putExtra("songId", songId);
		intent.putExtra("fromEvent", fromEvent);
		intent.putExtra("issue", issue);
		intent.putExtra("isChorus", isChorus);
		ActivityManager.startCurrentActivity(intent);
	}

	public static void startSongInfoActivityFromKtv(int songId, boolean isChorus) {
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(activity, SongInfoActivity.class);
		intent.putExtra("songId", songId);
		intent.putExtra("isFromKtv", true);
		intent.putExtra("isChorus", isChorus);
		ActivityManager.startCurrentActivity(intent);
	}

	/**
	 * Uses the top activity without a null check.
	 */
	public static void openMainTab() {
		Context context = ActivityManager.getInstance().getTopActivity();
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("position", 2);
		context.startActivity(intent);
	}

	/**
	 * Returns when there is no top activity. Otherwise it calls finishActivityOfClass for
	 * UserInfoActivity before starting the new one.
	 */
	public static void startUserInfoActivity(int uid, String name) {
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		if (activity == null) {
			return;
		}
		ActivityManager.getInstance().finishActivityOfClass(UserInfoActivity.class);
		Intent intent = new Intent(activity, UserInfoActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", name);
		ActivityManager.startCurrentActivity(intent);
	}

	/**
	 * Uses the same title and address keys as openWebViewForResult and openLevelWebView, and does
	 * nothing without a top activity.
	 */
	public static void openWebView(String title, String url) {
		Context context = ActivityManager.getInstance().getTopActivity();
		if (context != null) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("ACTION_WEBVIEW_TITLE", title);
			intent.putExtra("ACTION_WEBVIEW_URL", url);
			context.startActivity(intent);
		}
	}

	/**
	 * Uses startActivityForResult, so the web screen's result comes back to the top activity's
	 * onActivityResult under requestCode.
	 */
	public static void openWebViewForResult(int requestCode, String title, String url) {
		ComponentActivity activity = ActivityManager.getInstance().getTopActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("ACTION_WEBVIEW_TITLE", title);
			intent.putExtra("ACTION_WEBVIEW_URL", url);
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * songId and commentId go in as long extras, so the receiver must read them as longs. Does
	 * nothing without a top activity.
	 */
	public static void startWorkActivity(int type, String name, long songId, long comment) {
		BaseActivity activity = ActivityManager.getInstance().getTopActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, WorkActivity.class);
			intent.putExtra("FromType", type);
			intent.putExtra("songId", songId);
			intent.putExtra("from", name);
			intent.putExtra("commentId", comment);
			ActivityManager.startCurrentActivity(intent);
		}
	}
}
