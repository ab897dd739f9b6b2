/*
 * Holds a type, a payload and a key, all public and writable after construction.
 */
package com.obtalin.event;

/**
 * UI event posted on the EventBus: type tells what happened, data carries the payload and param
 * the key it belongs to (for example the chat id of a page of messages).
 */
public class ShowEvent {
    public int type;
    public Object data;
    public Object param;

    /**
     * With this constructor, param stays null.
     */
    public ShowEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * The order is param before data, which is the reverse of the field order in the other
     * constructor.
     */
    public ShowEvent(int type, Object param, Object data) {
        this.type = type;
        this.param = param;
        this.data = data;
    }
}
