/*
 * Song source for a single artist: it adds singer=0 to the inherited page parameters and reads
 * songs only from data.list.
 */
package com.obtalin.model.datasource;

import com.obtalin.url.URLParam;

import org.json.JSONArray;
import org.json.JSONObject;

public class UidSongInfoSource extends SongInfoSource {

    protected UidSongInfoSource() {
        super(null, 0);
    }

    @Override
    public final JSONArray extractSongArray(JSONObject root) {
        // Unlike the parent's fallback chain, no other layout is accepted here.
        JSONObject data = root.optJSONObject("data");
        return data.optJSONArray("list");
    }

    @Override
    public final URLParam buildPageParam(int page) {
        URLParam param = super.buildPageParam(page);
        param.putInt("singer", 0);
        return param;
    }

}
