/*
 * type is fixed at construction, while data stays null until the poster assigns it afterwards.
 */
package events;

/**
 * A singing-screen event (EventBus): type is the event code, data its value (Boolean, Integer or
 * Long, by code).
 */
public class SingEvent {
    public final int type;
    public Object data;

    public SingEvent(int type) {
        this.type = type;
    }
}
