/*
 * Adapts ActionInfo.fromJson into an RxJava Function, so a map step turns each JSONObject into an
 * ActionInfo.
 */
package com.obtalin;

import app.alravex.admob.beans.ActionInfo;

import io.reactivex.functions.Function;

import org.json.JSONObject;

public final class ActionInfoParser implements Function<JSONObject, ActionInfo> {
  @Override
  public ActionInfo apply(JSONObject json) throws Exception {
    return ActionInfo.fromJson(json);
  }
}
