/*
 * Exposes only the stop callback, which receives the recorder that stopped.
 */
package audio;

/**
 * The sing screen's voice recorder, as its stop listener sees it.
 */
public interface Recorder {
    interface RecorderListener {
        void onRecordStop(Recorder recorder);
    }
}
