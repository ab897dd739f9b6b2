/*
 * The Pair's first element is the same JSONObject the UserInfo was built from. getJSONObject
 * throws when "data" is missing, which fails the parse.
 */
package com.http.volley.parser;

import androidx.core.util.Pair;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.UserInfo;

import org.json.JSONObject;

/**
 * The user under "data", as the raw JSON (kept for the disk cache) with the UserInfo made of it.
 */
public class UserInfoParser implements SongDataMgr.ResponseParser {

    @Override
    public Object parse(JSONObject response) throws Exception {
        JSONObject data = response.getJSONObject("data");
        return new Pair<>(data, new UserInfo(data));
    }
}
