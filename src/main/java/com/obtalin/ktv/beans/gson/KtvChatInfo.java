/*
 * Holds one chat message, with its sender uid, name, text, chat box, title icons and mentioned
 * users. toString builds the JSON string key by key with org.json.
 */
package com.obtalin.ktv.beans.gson;

import com.obtalin.util.AtTextWatcher;
import com.utils.IKeepClazz;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvChatInfo implements IKeepClazz {
    public int uid;
    public String name;
    public String text;
    public String chatBox;
    public String[] userTileIcons;
    public List<AtTextWatcher.AtUser> atUsers;

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("name", name);
            jsonObject.put("text", text);
            jsonObject.put("chatBox", chatBox);

            JSONArray jsonArray = new JSONArray();
            // A null icon array still writes the userTileIcons key, with an empty array as its
            // value.
            if (userTileIcons != null) {
                for(String str : userTileIcons) {
                    jsonArray.put(str);
                }
            }
            jsonObject.put("userTileIcons", jsonArray);

            // The atUsers key is left out entirely when the list is null or empty.
            if (atUsers != null && atUsers.size() > 0) {
                JSONArray arr = new JSONArray();
                JSONObject object;
                for (AtTextWatcher.AtUser atUser : atUsers) {
                    object = new JSONObject();
                    // Mentioned-user uids are written as strings, while the top-level uid stays a
                    // number.
                    object.put("uid", String.valueOf(atUser.uid));
                    object.put("nick", atUser.nick);
                    arr.put(object);
                }
                jsonObject.put("atUsers", arr);
            }
        } catch (Exception e) {
            // A failure is only logged, and the keys written before it are still returned as text.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
