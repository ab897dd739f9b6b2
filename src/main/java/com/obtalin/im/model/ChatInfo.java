/*
 * Holds one chat message: sender, text, timing, voice and image details, and its send, upload,
 * download and read states. Each instance takes a message id from IMMsgIdGenerator unless a
 * nonzero id is passed in. Equality matches on that id, and sorting puts the newest timeMillis
 * first. updateFrom copies the changeable fields from another message but keeps this object's
 * msgId and type.
 */
package com.obtalin.im.model;

import com.obtalin.im.utils.IMMsgIdGenerator;
import com.utils.LogUtils;

import java.io.Serializable;

public class ChatInfo implements Serializable, Comparable {
    public int uid;
    public String name;
    public String content;
    public String time;
    public long timeMillis;
    public int type;
    public int read_state;
    public int progress;
    public long msgId ;

    //语音
    public int voiceTime;

    // 图片
    public int imgWidth;
    public int imgHeight;
    public String url;

    //发送状态  1发送失败，2发送中，0发送成功
    public int send_state = SEND_STATE_ING;
    public static int SEND_STATE_FAILED = 1;
    public static int SEND_STATE_ING = 2;
    public static int SEND_STATE_SUCCESS = 0;
    //upload
    public static int UPLOAD_COMPELETE = 1;
    public static int UPLOAD_ING = 2;
    public static int UPLOAD_FAITURE = 0;
    //download
    public final static int DOWNLOAD_ING = 1;
    public final static int DOWNLOAD_FAITURE = 2;
    public final static int DOWNLOAD_SUCCESS = 3;


    public int uploadState = UPLOAD_ING;
    public int downloadState;

    public static int NO_READ = 0;
    public static int READED = 1;

    /**
     * Compares the other message's time against this one, so a sort puts the larger timeMillis
     * first; e.g. 200 sorts before 100. A null or non-ChatInfo argument gives -1.
     */
    @Override
    public int compareTo(Object another) {
        if (another == null || !(another instanceof ChatInfo))
            return -1;
        return Long.valueOf(((ChatInfo) another).timeMillis).compareTo(Long.valueOf(this.timeMillis));
    }

    /**
     * A Long argument matches on msgId alone, while a ChatInfo must match on both msgId and uid.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Long) {
            // The Long is unboxed, so values are compared rather than references.
            if (((Long) o) == this.msgId)
                return true;
        } else if (o instanceof ChatInfo) {
            ChatInfo info = (ChatInfo) o;
            if (info.msgId == this.msgId && info.uid == this.uid)
                return true;
        }
        return false;
    }

    public ChatInfo(){

        // Every instance built this way draws a fresh id and logs it under the tag MSGID.
        msgId = IMMsgIdGenerator.nextId();
        LogUtils.logPrint("MSGID","msgId:" + msgId);
    }

    public ChatInfo(long msgId) {
        // Zero means no id was supplied, so a new one is generated instead.
        if (msgId != 0)
            this.msgId = msgId;
        else
            this.msgId = IMMsgIdGenerator.nextId();
    }

    /**
     * The argument must be non-null. The fields msgId and type are not copied, so the target keeps
     * its own identity.
     */
    public void updateFrom(ChatInfo chatInfo) {
        this.uid = chatInfo.uid;
        this.name = chatInfo.name;
        this.content = chatInfo.content;
        this.time = chatInfo.time;
        this.timeMillis = chatInfo.timeMillis;
        this.uploadState = chatInfo.uploadState;
        this.downloadState= chatInfo.downloadState;
        this.read_state = chatInfo.read_state;
        this.send_state = chatInfo.send_state;
        this.voiceTime = chatInfo.voiceTime;
        this.imgWidth = chatInfo.imgWidth;
        this.imgHeight = chatInfo.imgHeight;
        this.progress = chatInfo.progress;
        this.url = chatInfo.url;

    }
}
