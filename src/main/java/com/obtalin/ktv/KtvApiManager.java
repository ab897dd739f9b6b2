/*
 * Holds the set of active UI tags and a handler for JSON responses from HttpJsonTask. The handler
 * only fills a manager user-info cache while the manager list layout is registered in activeTags.
 * It turns each parsed user into a cache entry and then announces the change on the default
 * EventBus.
 */
package com.obtalin.ktv;

import com.obtalin.event.KtvEvent;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.task.HttpJsonTask;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvApiManager {
    public static KtvApiManager instance;
    /**
     * Tags of screens currently interested in responses; the handler checks it for
     * "KtvManagerListLayout" before doing any work.
     */
    public final HashSet activeTags = new HashSet();

    public final class TagResponseHandler implements HttpJsonTask.HttpResponseHandler {
        public final managerlist.UserInfoCache cache;

        public TagResponseHandler(managerlist.UserInfoCache userinfocache) {
            cache = userinfocache;
        }

        @Override
        public final void onTaskResponse(int taskName, int errorCode, JSONObject response) {
            LogUtils.logDebug("KtvApiManager", "TagResponseHandler,taskName:%d,retCode:%d,:object:%s", new Object[] {
                    Integer.valueOf(taskName), Integer.valueOf(errorCode), response == null ? "null" : response.toString()
            });
            // Drops the response unless the manager list tag is active, a body is present and its
            // "code" is 0; a missing code counts as -1 and is dropped.
            if (!activeTags.contains("KtvManagerListLayout") || response == null || response.optInt("code", -1) != 0) {
                return;
            }
            if (taskName != 4061) {
                return;
            }
            
            // A missing "data" object or "list" array yields an empty list, so no entries are
            // written but the update event below is still posted.
            ArrayList arraylist = new ArrayList();
            JSONObject data = response.optJSONObject("data");
            JSONArray list;
            if (data != null) {
                list = data.optJSONArray("list");
            } else {
                list = null;
            }
            if (list != null) {
                int i = list.length();
                for(int j = 0; j < i; j++) {
                    SimpleUserInfo simpleuserinfo = new SimpleUserInfo();
                    simpleuserinfo.toObject(list.optJSONObject(j));
                    arraylist.add(simpleuserinfo);
                }

            }
            // 更新管理员的用户信息并通知界面
            for (Object o : arraylist) {
                SimpleUserInfo info = (SimpleUserInfo) o;
                // Entries are keyed by userId, so a user listed twice keeps the later one, and
                // earlier cached users not in this response stay in the map.
                cache.owner.managerInfos.put(info.userId, info);
            }
            EventBus.getDefault().post(new KtvEvent.ManagerUserInfoUpdated());
        }
    }

    public static interface OnApiCallBack<T> {

    }
}
