/*
 * Keeps the plugin list fetched by request 4062. A successful reply with a data array replaces the
 * list's contents and announces the change with EventData 2035 on the default EventBus. Other
 * request codes, failed replies and replies without data leave both the list and subscribers
 * untouched.
 */
package com.obtalin.manager;

import com.http.HttpJsonResponse;
import com.obtalin.event.EventData;
import com.obtalin.model.DiscoverPluginInfo;
import com.task.HttpJsonTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager implements HttpJsonTask.HttpResponseHandler {
    public static PluginManager instance = null;

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(EventData eventData) {
    }

    @Override
    public final void onResponse(int reqCode, int responseCode, JSONObject response) {
        switch (reqCode) {
        case 4062:
            HttpJsonResponse httpResponse = new HttpJsonResponse(response);
            if (httpResponse.isSuccess()) {
                JSONArray data = httpResponse.json != null ? httpResponse.json.optJSONArray("data") : null;
                if (data != null) {
                    // Cleared only once a data array exists, so a reply without one keeps the old
                    // plugins; elements that are not objects are skipped.
                    plugins.clear();
                    int size = data.length();
                    JSONObject jsonObject;
                    for (int i=0; i < size; ++i) {
                        jsonObject = data.optJSONObject(i);
                        if (jsonObject != null) {
                            plugins.add(new DiscoverPluginInfo(jsonObject));
                        }
                    }
                    EventBus.getDefault().post(new EventData(2035));
                }
            }
            break;
        default:
            break;
        }
    }

    public final ArrayList<DiscoverPluginInfo> plugins = new ArrayList<DiscoverPluginInfo>();
}
