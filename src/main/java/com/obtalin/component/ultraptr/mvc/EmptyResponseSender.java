/*
 * Both callbacks have empty bodies, so any data or error passed in stops here.
 */
package com.obtalin.component.ultraptr.mvc;

/** A sender that drops what it is given, for parsing outside a request (e.g. a cache). */
public class EmptyResponseSender<DATA> extends ResponseSender<DATA> {
    @Override
    public void sendData(DATA data) {
    }

    @Override
    public void sendError(Exception e) {
    }
}
