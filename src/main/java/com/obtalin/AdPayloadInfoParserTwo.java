/*
 * An RxJava mapping Function: apply passes the incoming JSONObject to AdPayloadInfo.fromJson and
 * returns the parsed AdPayloadInfo, or lets its exception propagate.
 */
package com.obtalin;

import app.alravex.admob.beans.AdmobEvents;

import io.reactivex.functions.Function;

import org.json.JSONObject;

public final class AdPayloadInfoParserTwo implements Function<JSONObject, AdmobEvents.AdPayloadInfo> {
  @Override
  public AdmobEvents.AdPayloadInfo apply(JSONObject json) throws Exception {
    return AdmobEvents.AdPayloadInfo.fromJson(json);
  }
}
