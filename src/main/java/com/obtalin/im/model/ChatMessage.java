/*
 * Plain holder whose constructor fills every field except localPath, which stays null until it is
 * assigned from outside.
 */
package com.obtalin.im.model;

/**
 * One message as it came from the chat server; localPath is set once a voice file is downloaded.
 */
public class ChatMessage {
    public int fromUid;
    public String fromNick;
    public long time;
    public int type;
    public String msg;
    public String localPath;

    public ChatMessage(int fromUid, String fromNick, long time, int type, String msg) {
        this.fromUid = fromUid;
        this.fromNick = fromNick;
        this.time = time;
        this.type = type;
        this.msg = msg;
    }
}
