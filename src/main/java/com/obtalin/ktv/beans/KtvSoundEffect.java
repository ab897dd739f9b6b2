/*
 * Turns a JSON array of sound effect entries into a list of KtvSoundEffect objects, skipping
 * entries that lack required data; a null array gives an empty list.
 */
package com.obtalin.ktv.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvSoundEffect {
    public int id;
    public String name;
    public String url;
    public String icon;

    public static ArrayList<KtvSoundEffect> parseList(JSONArray jsonArray) {
        ArrayList<KtvSoundEffect> list = new ArrayList<>();
        if(jsonArray != null){
            int len = jsonArray.length();
            for(int i=0; i<len; ++i){
                KtvSoundEffect eff = null;
                JSONObject obj = jsonArray.optJSONObject(i);
                try{
                    eff = new KtvSoundEffect();
                    // id and name are required, and a missing one throws, so the entry is logged
                    // and dropped: [{"id":1,"name":"a"},{"name":"b"}] yields one effect. A
                    // non-object entry is dropped the same way.
                    eff.id = obj.getInt("id");
                    eff.name = obj.getString("name");
                    eff.icon = obj.optString("icon");
                    eff.url = obj.optString("url");
                }catch (Exception ex){
                    ex.printStackTrace();
                    eff = null;
                }
                if(eff != null) list.add(eff);
            }
        }
        return list;
    }
}
