/*
 * Gson TypeToken subclass that captures List<RedEnvelopesInfo> so JSON arrays can be parsed into
 * that generic list.
 */
package com.obtalin.ktv;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.gson.RedEnvelopesInfo;

import java.util.List;

/**
 * 红包的TypeToken
 */
class RedEnvelopesTypeToken extends TypeToken<List<RedEnvelopesInfo>> {
    public RedEnvelopesTypeToken() {}
}
