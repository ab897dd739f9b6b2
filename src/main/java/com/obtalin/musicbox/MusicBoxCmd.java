/*
 * Describes a song-list command: the command name, a title, paging and refresh flags, a page size,
 * a song id and a map of extra string parameters. create builds preset commands from a command
 * name and positional parameters. fromJson and toString use the same JSON keys, so a command can
 * be written out and read back. hashCode is derived only from the command name and the extras.
 */
package com.obtalin.musicbox;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MusicBoxCmd {
    public String cmd;
    public String title;
    public boolean pageable;
    public boolean refreshable;
    public int pageSize;
    public long songId;
    public Map<String, String> extra;

    public MusicBoxCmd() {
    }

    public MusicBoxCmd(String title, String cmd, boolean refreshable, boolean pageable, int pageSize,
                HashMap<String, String> extra) {
        this.title = title;
        this.cmd = cmd;
        this.refreshable = refreshable;
        this.pageable = pageable;
        this.extra = extra;
        this.pageSize = pageSize;
    }

    /**
     * cmd must not be null, because the switch on a String throws otherwise. The two commands that
     * read params[0] need at least one element. The page sizes 0, -1 and 400 are passed through as
     * given.
     */
    public static MusicBoxCmd create(String cmd, String[] params, String title) {
        switch (cmd) {
            case "judge._getJudgeSongList":
                return new MusicBoxCmd(title, cmd, true, false, 0, null);
            case "songeval._theVoiceList":
                HashMap<String, String> extra = new HashMap<>();
                extra.put("type", params[0]);
                return new MusicBoxCmd(title, cmd, false, true, -1, extra);
            case "musicbox.listMusicSheet":
                extra = new HashMap<>();
                extra.put("umsId", params[0]);
                return new MusicBoxCmd(title, cmd, false, true, 400, extra);
            default:
                return new MusicBoxCmd(title, cmd, false, true, -1, null);
        }
    }

    /**
     * Only cmd is required. If it is missing, or json is null, the exception is caught and null is
     * returned. The other fields fall back to empty or zero values.
     */
    public static MusicBoxCmd fromJson(JSONObject json) {
        try {
            MusicBoxCmd cmd = new MusicBoxCmd();
            cmd.cmd = json.getString("cmd");
            cmd.title = json.optString("title");
            cmd.refreshable = json.optBoolean("refreshable");
            cmd.pageable = json.optBoolean("pageable");
            cmd.pageSize = json.optInt("pageSize", 0);
            cmd.songId = json.optLong("songId");
            JSONObject extras = json.optJSONObject("extra");
            if (null != extras) {
                // 处理额外的参数
                cmd.extra = new HashMap<>();
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys that are empty are skipped. Each value is stored as its string form.
                    if (!TextUtils.isEmpty(key)) {
                        cmd.extra.put(key, extras.optString(key));
                    }
                }
            }
            return cmd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final int hashCode() {
        // Builds a string such as "musicbox.listMusicSheet{[umsId:5]}" and hashes it, so title,
        // flags, pageSize and songId do not affect the result. With several extras, the result
        // depends on the map's iteration order. cmd must not be null.
        StringBuilder builder = new StringBuilder(cmd);
        builder.append('{');
        if (null != extra) {
            Iterator<Map.Entry<String, String>> it = extra.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                builder.append('[');
                builder.append(entry.getKey());
                builder.append(':');
                builder.append(entry.getValue());
                builder.append(']');
            }
        }
        builder.append('}');
        return builder.toString().hashCode();
    }


    @Override
    public final String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", cmd);
            object.put("title", title);
            object.put("refreshable", refreshable);
            object.put("pageable", pageable);
            object.put("pageSize", pageSize);
            object.put("songId", songId);
            // The extra key is written only when the map has entries, which matches fromJson
            // leaving extra null when the key is absent.
            if (null != extra && extra.size() > 0) {
                JSONObject extraObj = new JSONObject();
                Iterator<Map.Entry<String, String>> it = extra.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    extraObj.put(entry.getKey(), entry.getValue());
                }
                object.put("extra", extraObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}
