/*
 * Entry parsed from JSON that keeps only title, icon, detail and tail icon, each an empty string
 * by default. clone copies just the title.
 */
package com.obtalin.model;

import com.obtalin.util.Util;

import org.json.JSONObject;

public class DiscoverPluginInfo{

    public String title = "";
    public String iconUrl = "";
    public String detail = "";
    public String detailImageUrl = "";

    /**
     * Keeps title, icon, detail and tail icon; other keys are read and discarded. A null json
     * leaves them empty.
     */
    public DiscoverPluginInfo(JSONObject json) {
        if (json != null) {
            if (json.has("id")) {
                json.optInt("id");
            }
            if (json.has("title")) {
                title = json.optString("title");
            }
            if (json.has("icon")) {
                // Every backslash is removed, so a value with escaped slashes such as a\/b becomes
                // a/b.
                iconUrl = json.optString("icon").replace("\\", "");
            }
            if (json.has("url")) {
                json.optString("url").replace("\\", "");
            }
            if (json.has("urlTitle")) {
                String urlTitle = json.optString("urlTitle");
                Util.isEmptyString(urlTitle);
            }
            if (json.has("detail")) {
                detail = json.optString("detail");
            }
            if (json.has("tailIcon")) {
                detailImageUrl = json.optString("tailIcon").replace("\\", "");
            }
            if (json.has("mode")) {
                String mode = json.optString("mode");
                if (mode.equalsIgnoreCase("top")) {
                    return;
                }
                if (mode.equalsIgnoreCase("bottom")) {
                    return;
                }
                mode.equalsIgnoreCase("fill");
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Built from a null json, so iconUrl, detail and detailImageUrl are empty strings in the
        // copy.
        DiscoverPluginInfo info = new DiscoverPluginInfo(null);
        info.title = this.title;
        return info;
    }
}
