/*
 * Singleton store for app settings and per-user state, backed by two MMKV files: the main
 * app.alravex store and LastInKRoom. Building it initializes MMKV when needed, migrates the old
 * SharedPreferences once, and decides whether the splash runs. Getters and setters pair up by key
 * string, and each setter writes then calls apply. Many keys embed the logged-in uid from
 * AppData.instance.tokenInfo, so those methods need a token present and keep a separate value per
 * account. JSON values such as the region, user config, gateways and action timers are parsed on
 * read, with a fallback when missing or unparsable.
 */
package com.obtalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtalin.event.EventData;
import com.obtalin.manager.GoogleAnalyticsManager;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.model.Gateway;
import com.obtalin.model.PhoneRegion;
import com.obtalin.model.SingRecordData;
import com.obtalin.model.UserConfig;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.util.ResUtils;
import com.tencent.mmkv.MMKV;
import com.utils.GsonTools;
import com.utils.PhoneMisc;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Configure {

    public final MMKV prefs;
    public final MMKV lastInKRoomPrefs;
    // the same store, under the names its callers use
    public final MMKV mmkv, editor, preferences, spEditor;
    /**
     * Ends up true only when the splash option and the install flag are both still true; the
     * constructor then clears the install flag.
     */
    public boolean splashEnabled = true;

    public Configure() {
        Context context = AppApplication.getAvalibleContext();
        // MMKV needs its root directory before any store is opened; it is initialized here only
        // when no earlier call has done so and a context exists.
        if (MMKV.getRootDir() == null && context != null) {
            MMKV.initialize(context);
        }
        prefs = MMKV.mmkvWithID("app.alravex");
        lastInKRoomPrefs = MMKV.mmkvWithID("LastInKRoom");
        mmkv = editor = preferences = spEditor = prefs;
        // On the first run, the old SharedPreferences values are copied into MMKV, then cleared,
        // and the NCONFIG_MMKV_IMPORTED flag keeps this from repeating.
        if (!prefs.getBoolean("NCONFIG_MMKV_IMPORTED", false)) {
            // The import reads through context, so the first run needs a non-null context even
            // though the initialization check above allows null.
            SharedPreferences oldPrefs1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            prefs.importFromSharedPreferences(oldPrefs1);
            // commit writes synchronously, so the old file is already empty when the flag is set.
            oldPrefs1.edit().clear().commit();

            SharedPreferences oldPrefs2 = context.getSharedPreferences("LastInKRoom", Context.MODE_PRIVATE);
            lastInKRoomPrefs.importFromSharedPreferences(oldPrefs2);
            oldPrefs2.edit().clear().commit();
            // Set last, so if an import step throws, the flag stays false and the import runs
            // again the next time the singleton is built.
            prefs.putBoolean("NCONFIG_MMKV_IMPORTED", true);
        }

        // With NCONFIG_SHOW_SPLASH false the splash is off and the install flag is left unchanged.
        boolean showSplash = prefs.getBoolean("NCONFIG_SHOW_SPLASH", true);
        if (showSplash) {
            splashEnabled = prefs.getBoolean("NCONFIG_INSTALL_FLAG", true);
            if (splashEnabled) {
                // The tracker and the analytics manager are started only on this first-install
                // run, and only when no tracker exists yet.
                if (NewUserTracker.instance == null) {
                    NewUserTracker.instance = new NewUserTracker();
                    GoogleAnalyticsManager.getInstance();
                }
                // Cleared so the next launch is treated as a repeat install and skips the splash.
                prefs.putBoolean("NCONFIG_INSTALL_FLAG", false);
                prefs.apply();
            }
        } else {
            splashEnabled = false;
        }
    }

    public static Configure instance;
    /**
     * synchronized, so concurrent first calls build a single instance and the migration runs once.
     */
    public static synchronized Configure getInstance() {
        if (instance == null) {
            instance = new Configure();
        }
        return instance;
    }

    /*
     * 是否首次使用引导
     */
    public boolean isGuideSettingEnabled(String key) {
        // Each key has its own flag, and a guide counts as enabled until dismissGuideSetting
        // stores false for it.
        return prefs.getBoolean("CONFIG_GUIDE_SETTING_".concat(key), true);
    }

    /*
     * 开关式指南
     */
    public void dismissGuideSetting(String key) {
        prefs.putBoolean("CONFIG_GUIDE_SETTING_".concat(key), false);
        prefs.apply();
    }

    public boolean isDotsShown(String key, boolean defValue) {
        return prefs.getBoolean("CONFIG_DOTS_".concat(key), defValue);
    }

    public void setDotsShown(String key, boolean enabled) {
        prefs.putBoolean("CONFIG_DOTS_".concat(key), enabled);
        prefs.apply();
    }


    public void setCmdTime(long time, String key) {
        // Needs AppData.instance.tokenInfo; for example, uid 42 and key "x" give
        // CONFIG_CMD_TIME_42_x.
        prefs.putLong("CONFIG_CMD_TIME_" + AppData.instance.tokenInfo.uid + "_" + key, time);
        prefs.apply();
    }

    /*
     * 指定筛选条件的选中项
     */
    public int getListFilter(String key) {
        return prefs.getInt("CONFIG_LIST_FILTER_" + key, 0);
    }

    // 录音均衡器的档位
    public int getRecordMusicToneType() {
        return prefs.getInt("RECORD_MUSIC_TONE_TYPE", 1);
    }

    //录音均衡器的强度
    public int getRecordMusicTone() {
        return prefs.getInt("RECORD_MUSIC_TONE", 0);
    }
    public void setRecordMusicTone(int value) {
        prefs.putInt("RECORD_MUSIC_TONE", value);
        prefs.apply();
        // Listeners are told only after the value is stored, so they read the new value.
        EventBus.getDefault().post(new EventData(2015, value));
    }

    //录音背景音、人声声音大小
    public float getRecordMusicVolume() {
        return prefs.getFloat("RECORD_MUSIC_VOLUME", 1.0f);
    }

    public float getRecordVoiceVolume() {
        return prefs.getFloat("RECORD_VOICE_VOLUME", 1.0f);
    }

    public boolean isM4aEnabled() {
        return prefs.getBoolean("RECORD_M4A_ENABLED", false);
    }

    public boolean isMusicModeHidden() {
        return prefs.getBoolean("RECORD_MUSIC_MODE_HIDDEN", false);
    }

    // 演唱状态，0 为未在演唱
    public void setSingState(int state) {
        prefs.putInt("SING_STATE", state);
        prefs.apply();
    }

    public void saveLastLogin(int uid, String method, String token) {
        // An empty method skips the whole save, leaving the previous uid and token in place.
        if (!TextUtils.isEmpty(method)) {
            prefs.putString("NCONFIG_LAST_LOGIN_METHOD", method);
            prefs.putString("NCONFIG_LAST_TOKEN", token);
            prefs.putInt("NCONFIG_LAST_UID", uid);
            prefs.apply();
        }
    }

    public String getLastToken() {
        return prefs.getString("NCONFIG_LAST_TOKEN", "");
    }

    public int getLastUid() {
        return prefs.getInt("NCONFIG_LAST_UID", 0);
    }

    public PhoneRegion getLastPhoneRegion() {
        String json = prefs.getString("NCONFIG_LAST_PHONE_REGION_NEW", "");
        PhoneRegion region = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                region = GsonTools.gson.fromJson(json, PhoneRegion.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing, unparsable or country-less value falls back to the TW region, which is then
        // stored. A valid one is replaced by the region table's entry for its upper-cased code
        // when one exists, so the returned fields come from the table rather than from storage.
        if (region == null || TextUtils.isEmpty(region.countryCode)) {
            region = PhoneMisc.findRegionByShortcut("TW");
            prefs.putString("NCONFIG_LAST_PHONE_REGION_NEW", GsonTools.gson.toJson(region));
            prefs.apply();
        } else {
            PhoneRegion reg = PhoneMisc.findRegionByShortcut(region.countryCode.toUpperCase());
            if (reg != null) {
                region = reg;
            }
        }

        return region;
    }

    public UserConfig getUserConfig(int uid) {
        String json = prefs.getString("CONFIG_USER_CONFIG_" + uid, null);
        UserConfig config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                config = UserConfig.fromJson(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never returns null: an absent or unparsable entry yields a fresh UserConfig, which is
        // not saved.
        return config == null ? new UserConfig() : config;
    }

    /*
        密码输入错误频率记录
    */
    public int getPasswordInputTime(String account) {
        if (TextUtils.isEmpty(account)) {
            return 0;
        }
        // The uid leads this key, unlike the suffix style of most per-user keys; uid 42 and
        // account "a" give 42NCONFIG_PASSWORD_INPUT_TIME_a.
        return prefs.getInt(AppData.instance.tokenInfo.uid + "NCONFIG_PASSWORD_INPUT_TIME_" + account, 0);
    }

    public void setPasswordInputTime(int times, String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        prefs.putInt(AppData.instance.tokenInfo.uid + "NCONFIG_PASSWORD_INPUT_TIME_" + account, times);
        // The current time is stored with the count, so getPasswordInputMillis tells when this
        // count was last set.
        prefs.putLong(AppData.instance.tokenInfo.uid + "NCONFIG_PASSWORD_INPUT_MILLIS_" + account, System.currentTimeMillis());
        prefs.apply();
    }

    // time of the last recorded password input count
    public long getPasswordInputMillis(String account) {
        // Unlike the count getter, this one does not return early for an empty account.
        return prefs.getLong(AppData.instance.tokenInfo.uid + "NCONFIG_PASSWORD_INPUT_MILLIS_" + account, 0L);
    }

    public MMKV getPrefs() {
        return prefs;
    }

    public void saveUserConfig(UserConfig config) {
        // Keyed by the config's own uid; getUserConfig parses this string as a JSON object and
        // falls back to a fresh config if it cannot.
        prefs.putString("CONFIG_USER_CONFIG_" + config.uid, config.toString());
        prefs.apply();
    }

    public void saveLastAccountInfo(AccountInfo info) {
        prefs.putString("NCONFIG_LAST_ACCOUNT_INFO", GsonTools.gson.toJson(info));
        prefs.apply();
    }

    public String getLastIpAddress() {
        return prefs.getString("ip_address", null);
    }

    public void saveIpAddress(String ip) {
        prefs.putString("ip_address", ip);
        prefs.apply();
    }

    /**
     * Replaces the whole stored list; an empty list stores [].
     */
    public void saveGatewayList(List<Gateway> list) {
        JSONArray array = new JSONArray();
        for (Gateway gateway : list) {
            array.put(gateway.toJson());
        }
        prefs.putString("CONFIG_GATEWAY_LIST", array.toString());
        prefs.apply();
    }

    //聊天输入框未发送的草稿
    public String getMessageInput(int uid, int position) {
        return prefs.getString("CONFIG_MESSAGE_INPUT_" + uid + "_" + position, "");
    }

    public void putMessageInput(int uid, int position, String text) {
        prefs.putString("CONFIG_MESSAGE_INPUT_" + uid + "_" + position, text);
        prefs.apply();
    }

    public boolean isRedDotForUrlShowed(String url) {
        return prefs.getBoolean("CONFIG_RED_DOT_" + url, false);
    }

    public void setRedDotForUrlShowed(String url) {
        prefs.putBoolean("CONFIG_RED_DOT_" + url, true);
        prefs.apply();
    }

    //激励视频动作的倒计时截止时间：[{id, time}]
    public JSONArray getActionTimerConfig() {
        try {
            return new JSONArray(prefs.getString("CONFIG_ACTION_TIMER", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Rebuilds the array without any entry for this id and then appends the new one, so each id
     * appears at most once. For example, [{id:1},{id:2}] updated for id 1 becomes
     * [{id:2},{id:1,time}]. If building throws partway, whatever was collected is still saved.
     */
    public void updateActionTimer(int actionId, long time) {
        JSONArray array = getActionTimerConfig();
        JSONArray updated = new JSONArray();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject info = array.optJSONObject(i);
                if (info != null && info.optInt("id") != actionId) {
                    updated.put(info);
                }
            }
            updated.put(new JSONObject().put("id", actionId).put("time", time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.putString("CONFIG_ACTION_TIMER", updated.toString());
        prefs.apply();
    }

    public List<SingRecordData> getUploadSongList(int uid) {
        // Keyed by both the logged-in uid and the target uid; returns null rather than an empty
        // list when nothing is stored.
        String json = prefs.getString(AppData.instance.tokenInfo.uid + "_upload_song_list_" + uid, null);
        List<SingRecordData> list = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new SingRecordListTypeToken().getType();
            list = GsonTools.gson.fromJson(json, type);
        }
        return list;
    }

    public void setUploadSongList(int uid, List<SingRecordData> list) {
        String json = null;
        if (list != null) {
            json = GsonTools.gson.toJson(list);
        }
        prefs.putString(AppData.instance.tokenInfo.uid  + "_upload_song_list_" + uid, json);
        prefs.apply();
    }

    // 唱友圈模式
    public int getFeedMode() {
        // Defaults to mode 0 until setFeedMode stores another value.
        return prefs.getInt("feed_mode", 0);
    }
    public void setFeedMode(int mode) {
        prefs.putInt("feed_mode", mode);
        prefs.apply();
    }

    public void setFeedUnreadUid(int uid) {
        prefs.putInt(AppData.instance.tokenInfo.uid + "feed_unread_uid", uid);
        prefs.apply();
    }

    public ArrayList<Gateway> getGatewayList() {
        String json = prefs.getString("CONFIG_GATEWAY_LIST", null);
        ArrayList<Gateway> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                list = Gateway.listFromJson(new JSONArray(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing, empty or unparsable list becomes a single auto gateway pointing at the saved
        // ip_address, or at URLConst.host() when none is saved, so the result has at least one
        // entry.
        if(list.isEmpty()){
            list.add(new Gateway(ResUtils.getString(R.string.gateway_auto), prefs.getString("ip_address", com.obtalin.url.URLConst.host())));
        }
        return list;
    }

    public Gateway getCurrentGateway() {
        String json = prefs.getString("CONFIG_GATEWAY_CURRENT", null);
        Gateway gateway = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                gateway = Gateway.fromJson(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no valid stored current gateway, the first listed gateway is returned; it is not
        // saved as current.
        if (gateway == null) {
            List<Gateway> list = getGatewayList();
            if (list.size() > 0) {
                gateway = list.get(0);
            } else {
                gateway = new Gateway(ResUtils.getString(R.string.gateway_auto), prefs.getString("ip_address", com.obtalin.url.URLConst.host()));
            }
        }
        return gateway;
    }

    /**
     * 新歌推送开关
     */
    public boolean isNewSongPush() {
        // A per-user switch that defaults to off, unlike the reminder switches below, which
        // default to on.
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "new_song_push", false);
    }

    public void setNewSongPush(boolean newSongPush) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "new_song_push", newSongPush);
        prefs.apply();
    }


    /**
     * 评论提醒
     */
    public boolean isCommentRemind() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "comment_remind", true);
    }

    public void setCommentRemind(boolean commentRemind) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "comment_remind", commentRemind);
        prefs.apply();
    }

    /**
     * 赞提醒
     */
    public boolean isLikeRemind() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "like_remind", true);
    }

    public void setLikeRemind(boolean likeRemind) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "like_remind", likeRemind);
        prefs.apply();
    }

    /**
     * 回复提醒
     */
    public boolean isReplyRemind() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "reply_remind", true);
    }

    public void setReplyRemind(boolean replyRemind) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "reply_remind", replyRemind);
        prefs.apply();
    }

    /**
     * 粉丝提醒
     */
    public boolean isFansRemind() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "fans_remind", true);
    }

    public void setFansRemind(boolean fansRemind) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "fans_remind", fansRemind);
        prefs.apply();
    }

    /**
     * 加入合唱提醒
     */

    public boolean isJoinChorusRemind() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "join_chorus_remind", true);
    }

    public void setJoinChorusRemind(boolean value) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "join_chorus_remind", value);
        prefs.apply();
    }

    /**
     * 朋友推荐
     */
    public boolean isFriendRemind() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "friend_remind", true);
    }

    public void setFriendRemind(boolean value) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "friend_remind", value);
        prefs.apply();
    }

    /**
     * 礼物提醒推彈
     */
    public void setGiftGivingRemind(boolean value) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "gift_giving_remind", value);
        prefs.apply();
    }

    /**
     * 仅wifi播放设置
     */
    public boolean isPlayOnlyWifi() {
        // Both wifi-only switches default to on for a user who has never set them.
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "play_only_wifi", true);
    }

    public void setPlayOnlyWifi(boolean playOnlyWifi) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "play_only_wifi", playOnlyWifi);
        prefs.apply();
    }

    /**
     * 仅wifi下载设置
     */
    public boolean isDownloadOnlyWifi() {
        return prefs.getBoolean(AppData.instance.tokenInfo.uid + "download_only_wifi", true);
    }

    public void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        prefs.putBoolean(AppData.instance.tokenInfo.uid + "download_only_wifi", downloadOnlyWifi);
        prefs.apply();

    }

    public String getEventTaskSongShare() {
        return prefs.getString("event_task_song_share_" + AppData.instance.tokenInfo.uid, null);
    }

    public void clearEventTaskSongShare() {
        prefs.putString("event_task_song_share_" + AppData.instance.tokenInfo.uid, null);
        prefs.apply();
    }

    public void setFriendsNum(int num) {
        // A per-user count, with the uid appended to the key.
        prefs.putInt("key_friends_num_" + AppData.instance.tokenInfo.uid, num);
        prefs.apply();
    }
}
