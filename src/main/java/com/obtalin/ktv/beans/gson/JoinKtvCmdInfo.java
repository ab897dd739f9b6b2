/*
 * Carries a message id, room id and operation code; toString serializes these fields to JSON
 * through the shared GsonTools.gson instance.
 */
package com.obtalin.ktv.beans.gson;

import com.utils.GsonTools;
import com.utils.IKeepClazz;

public class JoinKtvCmdInfo implements IKeepClazz {
    //消息id
    public long msgId;
    public int roomID;
    public int operation;

    @Override
    public String toString() {
        return GsonTools.gson.toJson(this);
    }
}
