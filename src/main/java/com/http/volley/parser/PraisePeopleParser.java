/*
 * Reads the id array under "data" into a list of Integer. A missing array gives an empty list.
 */
package com.http.volley.parser;

import com.obtalin.manager.SongDataMgr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The uids of the users who liked a work, listed under "data".
 */
public class PraisePeopleParser implements SongDataMgr.ResponseParser {

    @Override
    public Object parse(JSONObject response) throws Exception {
        ArrayList<Integer> uids = new ArrayList<>();
        JSONArray array = response.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getInt throws on an element that cannot be read as an int, which fails the whole
                // parse instead of skipping that element.
                uids.add(array.getInt(i));
            }
        }
        return uids;
    }
}
