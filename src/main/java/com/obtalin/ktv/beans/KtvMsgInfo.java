/*
 * A chat message record that toObject fills from JSON and toString turns back into JSON text under
 * the same five keys.
 */
package com.obtalin.ktv.beans;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class KtvMsgInfo implements IJsonToObject {
    public int uid;
    public String nick;
    public int time;
    public String msg;
    public int type;

    @Override
    public void toObject(JSONObject json) {
        // Missing keys become 0 or "", never null.
        this.uid = json.optInt("uid");
        this.nick = json.optString("nick");
        this.time = json.optInt("time");
        this.msg = json.optString("msg");
        this.type = json.optInt("type");
    }

    @Override
    public final String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", this.uid);
            object.put("nick", this.nick);
            object.put("time", this.time);
            object.put("msg", this.msg);
            object.put("type", this.type);
        } catch (Exception e) {
        }
        // Failures from put are ignored, so toString always returns JSON text, possibly with keys
        // missing.
        return object.toString();
    }

    public KtvMsgInfo() {
    }

    public KtvMsgInfo(JSONObject json) {
        toObject(json);
    }

}
