/*
 * getJSONObject throws when "data" is missing or is not an object, so such a reply fails the parse
 * here.
 */
package com.http.volley.parser;

import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongInfo;

import org.json.JSONObject;

/**
 * The song to sing (SongInfo) under "data".
 */
public class MelodyInfoParser implements SongDataMgr.ResponseParser {

    @Override
    public Object parse(JSONObject response) throws Exception {
        return new SongInfo(response.getJSONObject("data"));
    }
}
