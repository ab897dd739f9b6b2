/*
 * Parses an optional styled text snippet: its text plus a text color and a background color given
 * as color strings.
 */
package app.alravex.admob.beans;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

public class ActionStrongText {
    public String text;
    public int textColor;
    public int backgroundColor;

    public static ActionStrongText fromJson(JSONObject json){
        // A null object, which is what optJSONObject gives for an absent key, yields null without
        // any parsing.
        if(json!=null){
            try{
                ActionStrongText info = new ActionStrongText();
                String icon = json.optString("icon");
                info.text = json.optString("text");
                String textColor = json.optString("textColor");
                String backgroundColor = json.optString("backgroundColor");
                // An empty color string leaves the int at 0. An unparseable one makes
                // Color.parseColor throw, and the catch then discards the whole object and returns
                // null.
                if(!TextUtils.isEmpty(textColor)){
                    info.textColor = Color.parseColor(textColor);
                }
                if(!TextUtils.isEmpty(backgroundColor)){
                    info.backgroundColor = Color.parseColor(backgroundColor);
                }
                return info;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

}
