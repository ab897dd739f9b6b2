/*
 * Fetches users with qty 20 and the requested page under the cache key. Before the query is
 * encoded, the attached activity, acting as a Listener, may add parameters. Each element of the
 * "data" array becomes a UserInfo wrapped in a FriendInfo.
 */
package com.obtalin.model.datasource;

import com.obtalin.activity.BaseRefreshActivity;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.FriendInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.url.URLParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoSource extends BaseVolleySource<FriendInfo> {
    public interface Listener {
        void onPrepareParam(URLParam param);
    }

    /**
     * Assigned to a Listener in buildQuery, so this activity type implements Listener. When it is
     * null, no extra parameters are added.
     */
    public BaseRefreshActivity activity;

    public UserInfoSource(String stringUrl, String cacheKey, boolean cacheable) {
        super(stringUrl, cacheKey, cacheable);
    }

    @Override
    public final String buildQuery(int page) {
        URLParam param = new URLParam(cacheKey);
        param.putInt("qty", 20);
        param.putInt("page", page);
        Listener listener = this.activity;
        if (listener != null) {
            // Runs after qty and page are set, so the listener can add to or overwrite them before
            // encoding.
            listener.onPrepareParam(param);
        }
        return param.buildEncodedQuery(true);
    }

    @Override
    public final List<FriendInfo> parseResponse(ResponseSender<List<FriendInfo>> sender, boolean forceRefresh, JSONObject root) {
        JSONArray data = root.optJSONArray("data");
        // A missing "data" array returns null instead of an empty list, unlike the song sources.
        if (data == null)
            return null;
        int size = data.length();
        List<FriendInfo> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            UserInfo info = new UserInfo(data.optJSONObject(i));
            items.add(new FriendInfo(info));
        }
        return items;
    }
}
