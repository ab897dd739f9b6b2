/*
 * A song request notice that toObject reads from JSON and toString writes back as JSON text.
 */
package com.obtalin.ktv.beans;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class KtvSongMsg implements IJsonToObject {
    public int uid;
    public String nick;
    public String songName;

    @Override
    public void toObject(JSONObject json) {
        this.uid = json.optInt("uid");
        this.nick = json.optString("nick");
        // The JSON key is snake_case "song_name", in both directions.
        this.songName = json.optString("song_name");
    }

    @Override
    public final String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", this.uid);
            object.put("nick", this.nick);
            object.put("song_name", this.songName);
        } catch (Exception e) {
        }
        // Failures from put are swallowed, so some JSON text is always returned.
        return object.toString();
    }
}
