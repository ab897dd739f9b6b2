package com.http.volley.parser;

import com.obtalin.im.model.IMFriend;
import com.obtalin.manager.SongDataMgr;

import org.json.JSONObject;

/**
 * The friends (IMFriend) of one group page, listed under "data"; their groupId is the client's
 * "unset" value, as the reply does not carry it.
 */
public class FriendGroupUsersParser implements SongDataMgr.ResponseParser {

    @Override
    public Object parse(JSONObject response) throws Exception {
        return IMFriend.parseList(response.optJSONArray("data"), new IMFriend().groupId);
    }
}
