/*
 * Event value holding a final int type and a final data payload; extra stays null unless the
 * three-argument constructor supplies it.
 */
package com.obtalin.event;

public class ClientEvent {
    public final int type;
    public final Object data;
    public Object extra;

    public ClientEvent(int type, Object data) {
        this.type = type;
        this.data = data;

    }

    public ClientEvent(int type, Integer data, Object extra) {
        this.type = type;
        this.data = data;
        this.extra = extra;

    }

}
