/*
 * Source callback for AboutActivity's String observable; its subscribe body calls no emitter
 * method, so nothing is emitted.
 */
package com.obtalin.activity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class EmptySubscriber implements ObservableOnSubscribe<String> {
    @Override
    public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {
    }
}
