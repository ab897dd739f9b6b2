/*
 * Plain holder for one chat entry: sender id, time, text, optional gift details and the renderable
 * chatData object.
 */
package com.obtalin.ktv.data;

import com.obtalin.ktv.beans.gson.KtvGiftInfo;
import com.obtalin.ktv.beans.msg.IKtvChatData;

public class ChatInfo {

    public int chatType;
    public int userId;
    public long timestamp;
    public String content;
    /** 礼物信息 */
    public KtvGiftInfo giftInfo;
    public IKtvChatData chatData;
}
