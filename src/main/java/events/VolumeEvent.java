/*
 * Carries one immutable float, fixed at construction, read directly by subscribers.
 */
package events;

/**
 * The recorder's voice volume changed (EventBus).
 */
public class VolumeEvent {
    public final float value;

    public VolumeEvent(float value) {
        this.value = value;
    }
}
