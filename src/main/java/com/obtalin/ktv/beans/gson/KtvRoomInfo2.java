package com.obtalin.ktv.beans.gson;

import com.utils.IKeepClazz;

public class KtvRoomInfo2 implements Comparable<KtvRoomInfo2>, IKeepClazz {

    public int roomId;
    public String roomName;
    public long createTime;
    public boolean isGroup;
    public String content;

    @Override
    public int compareTo(KtvRoomInfo2 another) {
        // Sorts newest first. The creation times are compared as longs, so large gaps keep their
        // order. A null argument sorts this room first.
        return another == null ? -1 : Long.compare(another.createTime, createTime);
    }
}
