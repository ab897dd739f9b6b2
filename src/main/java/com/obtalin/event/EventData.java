/*
 * Mutable event record with public type, data and extra fields; each constructor fills at most
 * type and data, leaving the other fields at zero or null.
 */
package com.obtalin.event;

public class EventData {
    public int type;
    public Object data;
    public Object extra;

    public EventData(int type, Object data) {

        this.type = type;
        this.data = data;
    }

    public EventData(int first) {
        super();
        this.type = first;
    }

    public EventData() {
        super();
    }

    public EventData(int first, int second) {
    }
}
