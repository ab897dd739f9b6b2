/*
 * MVCHelper's sender drops results once cancelled is set; volatile makes a write on one thread
 * visible to another thread checking it.
 */
package com.obtalin.component.ultraptr.mvc;

/**
 * Receives the result of one request of a data source; once cancelled, its owner ignores it.
 */
public abstract class ResponseSender<DATA> {
    public volatile boolean cancelled;

    public abstract void sendData(DATA data);

    public abstract void sendError(Exception e);
}
