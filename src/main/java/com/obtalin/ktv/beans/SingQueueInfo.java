/*
 * Holds a singer's place in the queue: the user, position, duration and song name.
 */
package com.obtalin.ktv.beans;

import androidx.annotation.Nullable;

public class SingQueueInfo {
    public SimpleUserInfo user;
    public int userId;
    public int index;
    public int duration;
    public String songName; //点歌触发送出的歌曲名字
    public boolean isSinging;//是否正在唱歌

    @Override
    public final boolean equals(@Nullable Object obj) {
        // Equality uses only userId, so list lookups match a user regardless of song or position.
        return obj instanceof SingQueueInfo && ((SingQueueInfo) obj).userId == userId;
    }
}
