/*
 * Carries the new state as one immutable int fixed at construction.
 */
package events;

/**
 * The recording state changed (EventBus).
 */
public class RecordStateEvent {
    public final int value;

    public RecordStateEvent(int value) {
        this.value = value;
    }
}
