/*
 * Changes one push-notice switch on the server and updates the checkbox and the local setting from
 * the reply. A SettingTask shows its spinner in place of the checkbox, registers for replies to
 * CMD and sends the type with a value of "1" or "0". Each reply is matched by the type in its URL,
 * so tasks for different types can run at once. finish unregisters the task and shows the checkbox
 * with the value that is now in force.
 */
package com.obtalin.manager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.Configure;
import com.obtalin.util.StatusCodeUtils;

import org.json.JSONObject;

/**
 * Push-notice switches kept on the server (user.setNoticeSwitch). Types: 1 fans, 2 friends,
 * 3 comments, 4 likes, 5 new songs, 6 replies, 7 join chorus, 8 gifts, 9 show KTV status. The
 * local copy in Configure changes only once the server has accepted the new value.
 */
public class NoticeDataMgr {
    public static final String CMD = "user.setNoticeSwitch";

    public static SettingTask createSettingTask(CheckBox checkBox, ProgressBar progressBar, int type, boolean value) {
        return new SettingTask(checkBox, progressBar, type, value);
    }

    public static void saveSetting(int type, boolean value) {
        Configure configure = Configure.getInstance();
        switch (type) {
            case 1:
                configure.setFansRemind(value);
                break;
            case 2:
                configure.setFriendRemind(value);
                break;
            case 3:
                configure.setCommentRemind(value);
                break;
            case 4:
                configure.setLikeRemind(value);
                break;
            case 5:
                configure.setNewSongPush(value);
                break;
            case 6:
                configure.setReplyRemind(value);
                break;
            case 7:
                configure.setJoinChorusRemind(value);
                break;
            case 8:
                configure.setGiftGivingRemind(value);
                break;
            // Type 9, and any type outside 1 to 8 such as 12, lands here and writes
            // show_ktv_status.
            default:
                configure.prefs.putBoolean("show_ktv_status", value);
                configure.prefs.apply();
                break;
        }
    }

    public static final class SettingTask implements SongDataMgr.DataListener {
        public final CheckBox checkBox;
        public final ProgressBar progressBar;
        public final int type;
        public final boolean value;

        public SettingTask(CheckBox checkBox, ProgressBar progressBar, int type, boolean value) {
            this.checkBox = checkBox;
            this.progressBar = progressBar;
            this.type = type;
            this.value = value;
        }

        public void start() {
            progressBar.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.INVISIBLE);
            SongDataMgr mgr = SongDataMgr.getInstance();
            // The listener must be registered before the request goes out, or a fast reply would
            // be missed.
            mgr.registerListener(this, new DataFilter(CMD));
            mgr.request(null, CMD, "cmd", CMD, "type", String.valueOf(type), "value", value ? "1" : "0");
        }

        public boolean isMine(String url) {
            // Compares the type parameter taken from the reply's URL with this task's type; for
            // type 4 it matches "4".
            return String.valueOf(type).equals(SongDataMgr.parseKeyValues(url).get("type"));
        }

        public void finish(boolean checked) {
            // Unregistering here makes each task handle one reply and then stop listening.
            SongDataMgr.getInstance().unregisterListener(this);
            progressBar.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(checked);
        }

        @Override
        public void onSuccess(Object data, String url) {
            if (!isMine(url)) {
                return;
            }
            JSONObject json = (JSONObject) data;
            // A missing code counts as 1, so only an explicit 0 saves the setting. For example,
            // value true with code 0 stores true and checks the box.
            if (json.optInt("code", 1) == 0) {
                saveSetting(type, value);
                finish(value);
            } else {
                // On failure the checkbox goes back to the old value and the local setting is left
                // unchanged.
                finish(!value);
                StatusCodeUtils.showError(json.optInt("code", 1), json.optString("message"));
            }
        }

        @Override
        public void onError(String url, ResponseError error) {
            if (isMine(url)) {
                finish(!value);
                StatusCodeUtils.showVolleyError(error);
            }
        }
    }
}
