/*
 * Wraps AdmobEvents.AdPayloadInfo.fromJson as an RxJava Function, so a map step turns each
 * JSONObject into an AdPayloadInfo, with any thrown exception going to the stream's error path.
 */
package com.obtalin;

import app.alravex.admob.beans.AdmobEvents;

import io.reactivex.functions.Function;

import org.json.JSONObject;

public final class AdPayloadInfoParser implements Function<JSONObject, AdmobEvents.AdPayloadInfo> {
  @Override
  public AdmobEvents.AdPayloadInfo apply(JSONObject json) throws Exception {
    return AdmobEvents.AdPayloadInfo.fromJson(json);
  }
}
