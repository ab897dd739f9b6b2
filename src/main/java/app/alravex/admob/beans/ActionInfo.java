/*
 * Builds an action description from a server JSON object, keeping the nested highlighted texts and
 * the raw config object that executors read settings from, such as the ad unit id.
 */
package app.alravex.admob.beans;

import org.json.JSONObject;

public class ActionInfo {
    public int id;
    public String position;
    public String title;
    public int type;
    public String text;
    public String button;
    public String url;
    public boolean buttonEnabled = true;
    public ActionStrongText titleExtra;
    public ActionStrongText textExtra;
    public JSONObject config;

    public static ActionInfo fromJson(JSONObject json) {
        try {
            ActionInfo info = new ActionInfo();
            // id is the only required key: getInt throws when it is missing or not numeric, the
            // catch prints the error, and the method returns null. The other keys fall back to
            // empty strings, 0 or null.
            info.id = json.getInt("id");
            info.position = json.optString("position");
            info.type = json.optInt("type");
            info.title = json.optString("title");
            info.text = json.optString("text");
            info.button = json.optString("button");
            info.url = json.optString("url");
            // The button is disabled only when the value is an int other than 1. For example, 0
            // gives false, and a missing key takes the default 1 and gives true.
            info.buttonEnabled = json.optInt("buttonEnabled",1)==1;
            info.titleExtra = ActionStrongText.fromJson(json.optJSONObject("titleExtra"));
            info.textExtra = ActionStrongText.fromJson(json.optJSONObject("textExtra"));
            info.config = json.optJSONObject("config");
            return info;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
