/*
 * Fixes SimpleListParser to SimpleUserInfo and the key "data", so callers pass no arguments.
 */
package com.http.volley.parser;

import com.obtalin.ktv.beans.SimpleUserInfo;

/**
 * The users (SimpleUserInfo) listed under "data".
 */
public class SimpleUserListParser extends SimpleListParser<SimpleUserInfo> {

    public SimpleUserListParser() {
        super(SimpleUserInfo.class, "data");
    }
}
