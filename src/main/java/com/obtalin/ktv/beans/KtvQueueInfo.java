/*
 * Parses one sing-queue entry from JSON, including a nested song description in "data" that may
 * arrive as a JSON object or as a string holding JSON; the parsed song goes into QueueData.
 */
package com.obtalin.ktv.beans;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class KtvQueueInfo implements IJsonToObject {
    public int number;
    // 签到排麦
    public int time;
    // 合唱uid, 无合唱为0
    public int uids;
    public String data;
    public QueueData queueData;

    @Override
    public void toObject(JSONObject json) {
        // A null json leaves every field unchanged.
        if (json != null) {
            this.time = json.optInt("time");
            this.number = json.optInt("number");
            this.uids = json.optInt("uids");
            this.data = json.optString("data");
            // If "data" is an object it is used directly; otherwise its string form is parsed, and
            // an empty or invalid string leaves queueData unchanged.
            JSONObject express = json.optJSONObject("data");
            if (null == express) {
                try {
                    express = new JSONObject(this.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (express != null) {
                QueueData queueData = new QueueData();
                queueData.id = express.optInt("id");
                queueData.name = express.optString("name");
                express.optString("lyric");
                queueData.nick = express.optString("nick");
                //isChorus 是1和0
                int isChorus = express.optInt("isChorus", 0);
                // Accepts either form: "isChorus":1 or "isChorus":true gives true, while 0, false
                // or an absent key gives false.
                if (isChorus == 1 || express.optBoolean("isChorus", false)) {
                    queueData.isChorus = true;
                } else {
                    queueData.isChorus = false;
                }
                this.queueData = queueData;
            }
        }
    }

    public static class QueueData {
        public int id;
        public String name;
        public String nick;
        public boolean isChorus;
        public int duration;
        public boolean isSinging;
    }
}
