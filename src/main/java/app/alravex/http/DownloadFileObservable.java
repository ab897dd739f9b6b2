/*
 * An RxJava Observable whose subscriptions are declared to deliver File values.
 */
package app.alravex.http;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;

public class DownloadFileObservable extends Observable<File> {
    @Override
    public final void subscribeActual(final Observer<? super File> observer) {
        throw null;
    }
}
