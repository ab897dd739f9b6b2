/*
 * Carries one immutable int, fixed at construction, to subscribers.
 */
package events;

/**
 * The recorder's pitch setting changed (EventBus).
 */
public class PitchEvent {
    public final int value;

    public PitchEvent(int value) {
        this.value = value;
    }
}
