/*
 * Holds one dispatcher class implementing the empty transmission-dispatcher interface.
 */
package app.alravex.http;

import app.alravex.http.core.ITransmissionDispatcher;

public interface TransmissionDispatchers {
    class TransmissionDispatcher implements ITransmissionDispatcher<TransmissionStatus.Status> {}
}
