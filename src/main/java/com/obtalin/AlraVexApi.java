/*
 * Builds server requests as RxJava Observables. request copies the command out of a URLParam and
 * sends the whole encoded query as one "param" field on SongDataMgr's shared http client, with a
 * dispatcher that yields JSON. fetch chains that with two parsers to turn the admob.getAction
 * reply into an ActionInfo. requestAction only forwards to fetch.
 */
package com.obtalin;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.url.URLParam;

import org.json.JSONObject;

import app.alravex.admob.beans.ActionInfo;
import app.alravex.http.ResponseDispatchers;
import app.alravex.http.core.OkHttpObservable;
import app.alravex.http.core.RequestParams;
import app.ui.AlraVexResponseParser;
import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableSingleSingle;

/**
 * Rx access to the app's server: a command's raw JSON reply, and the action (ad slot) shown at a
 * position of a screen.
 */
public class AlraVexApi {
    public static Observable<JSONObject> request(URLParam param) {
        RequestParams params = new RequestParams();
        // cmd must already be set in param. A missing key gives a null cmd, and a value that is
        // not a String throws ClassCastException.
        params.cmd = (String) param.params.get("cmd");
        params.putString("param", param.buildEncodedQuery(true));
        OkHttpObservable<JSONObject> observable = new OkHttpObservable<JSONObject>(SongDataMgr.getInstance().httpClient, params);
        observable.dispatcher = new ResponseDispatchers.JsonResponseDispatcher();
        return observable;
    }

    public static ObservableSingleSingle<ActionInfo> fetch(String position) {
        URLParam param = new URLParam("admob.getAction");
        param.putString("position", position);
        // Wraps the chain as a Single. No default value is given, so an empty stream ends in an
        // error rather than a value.
        return new ObservableSingleSingle<ActionInfo>(request(param).map(new AlraVexResponseParser()).map(new ActionInfoParser()), null);
    }

    public static ObservableSingleSingle<ActionInfo> requestAction(String position) {
        return fetch(position);
    }
}
