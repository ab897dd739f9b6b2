/*
 * Applies notification switches from a server response on the HTTP worker thread. When the code is
 * 0, keys "1" to "8" of data.list set the matching Configure reminder flags, and key "9" is stored
 * in MMKV as show_ktv_status; each switch is on only when its value is exactly 1.
 */
package com.obtalin.manager;

import com.obtalin.Configure;
import com.task.HttpJsonTask;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

public final class ConfigSwitchHandler implements HttpJsonTask.HttpThreadResponseHandler {
    @Override
    public final void onThreadResponse(int taskId, int statusCode, JSONObject json) {
        if (json != null) {
            // A response without a code defaults to 1 and is ignored.
            int code = json.optInt("code", 1);
            if (code == 0) {
                try {
                    Configure cfg = Configure.getInstance();
                    JSONObject dataObj = json.optJSONObject("data");
                    // If data or list is absent, optJSONObject returns null and the next
                    // dereference throws before any setter runs, so the catch leaves all settings
                    // unchanged.
                    JSONObject list = dataObj.optJSONObject("list");
                    cfg.setFansRemind(list.optInt("1") == 1);
                    cfg.setFriendRemind(list.optInt("2") == 1);
                    cfg.setCommentRemind(list.optInt("3") == 1);
                    cfg.setLikeRemind(list.optInt("4") == 1);
                    cfg.setNewSongPush(list.optInt("5") == 1);
                    cfg.setReplyRemind(list.optInt("6") == 1);
                    cfg.setJoinChorusRemind(list.optInt("7") == 1);
                    cfg.setGiftGivingRemind(list.optInt("8") == 1);
                    boolean showKtvStatus = list.optInt("9") == 1;
                    MMKV mmkv = cfg.mmkv;
                    mmkv.putBoolean("show_ktv_status", showKtvStatus);
                    mmkv.apply();
                } catch (Exception e) {
                }
            }
        }
    }
}
