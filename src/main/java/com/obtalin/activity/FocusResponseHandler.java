/*
 * Handles the reply to a bulk follow request. It wraps the JSON in a Response and, only when that
 * reports success, posts a ClientEvent of type 1019 with no data on the default EventBus.
 */
package com.obtalin.activity;

import com.http.Response;
import com.obtalin.event.ClientEvent;
import com.task.HttpJsonTask;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 添加关注回调
 */
public final class FocusResponseHandler implements HttpJsonTask.HttpThreadResponseHandler {
  /** @see com.task.HttpJsonTask.HttpThreadResponseHandler#onResponse(int, int, org.json.JSONObject) */
  @Override
  public final void onResponse(int type, int code, JSONObject data) {
    Response response = new Response(data);
    if (response.isSuccess()) {
      ClientEvent event = new ClientEvent(1019, null);
      EventBus.getDefault().post(event);
    }
  }
}
