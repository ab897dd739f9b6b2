/*
 * Carries an immutable type and result; source is the only mutable field and stays null until
 * someone assigns it.
 */
package com.obtalin.event;

/**
 * A result posted on the EventBus: type tells which, result carries it and source is the object
 * that produced it.
 */
public class MessageEvent {
    public final int type;
    public final Object result;
    public Object source;

    public MessageEvent(int type, Object result) {
        this.type = type;
        this.result = result;
    }
}
