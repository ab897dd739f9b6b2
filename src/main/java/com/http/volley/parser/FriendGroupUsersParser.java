/*
 * optJSONArray and optInt return null and 0 when the keys are missing, so IMFriend.parseList gets
 * those values instead of this parser throwing.
 */
package com.http.volley.parser;

import com.obtalin.im.model.IMFriend;
import com.obtalin.manager.SongDataMgr;

import org.json.JSONObject;

/**
 * The friends (IMFriend) of one group page, listed under "data", in the group the reply names.
 */
public class FriendGroupUsersParser implements SongDataMgr.ResponseParser {

    @Override
    public Object parse(JSONObject response) throws Exception {
        return IMFriend.parseList(response.optJSONArray("data"), response.optInt("group"));
    }
}
