/*
 * Gson type token that captures List<RedEnvelopesRecordInfo>, so a JSON array can be read into
 * that list despite generic type erasure.
 */
package com.obtalin.activity;

import com.google.gson.reflect.TypeToken;
import com.obtalin.model.gson.RedEnvelopesRecordInfo;

import java.util.List;

class RedEnvelopesRecordListType extends TypeToken<List<RedEnvelopesRecordInfo>> {
    public RedEnvelopesRecordListType() {}
}
