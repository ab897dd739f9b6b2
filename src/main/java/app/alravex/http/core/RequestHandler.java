/*
 * Bridges an OkHttp callback to an RxJava Observer. The same object is the Callback given to
 * enqueue and the Disposable given to the observer, and dispose maps to canceling the call.
 * OkHttpObservable sets call, params and observer before enqueueing, so dispose and isDisposed
 * must not run before call is set. Once the call is canceled, no further events reach the
 * observer.
 */
package app.alravex.http.core;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

public class RequestHandler<TYPE> implements Callback, Disposable {
    /**
     * Set just before onComplete. An exception thrown by onComplete then goes to RxJavaPlugins
     * instead of causing a second terminal onError.
     */
    public boolean completed = false;

    public final IResponseDispatcher<TYPE> dispatcher;
    public Observer<? super TYPE> observer;
    public RealCall call;
    public RequestParams params;

    public RequestHandler(IResponseDispatcher<TYPE> dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void dispose() {
        call.cancel();
    }

    @Override
    public final boolean isDisposed() {
        return call.isCanceled();
    }


    @Override
    public final void onFailure(Call call, IOException e) {
        handleError(call, e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (!call.isCanceled()) {
            try {
                if (dispatcher != null) {
                    dispatcher.dispatch(call, params, response, observer);
                }
                // The dispatcher may have run while the call was canceled, so completion is
                // checked again.
                if (!call.isCanceled()) {
                    completed = true;
                    observer.onComplete();
                }
            } catch (Throwable e) {
                handleError(call, e);
            }
        }
    }

    public final void handleError(Call call, Throwable e) {
        // After completion, or when the call is canceled, the error never reaches the observer. A
        // canceled call's error is dropped silently. If onError itself throws, fatal errors are
        // rethrown and the rest go to the global handler combined with the original error.
        if (completed) {
            RxJavaPlugins.onError(e);
            return;
        }
        if (!call.isCanceled()){
            try {
                observer.onError(e);//error callback
            } catch (Throwable throwable) {
                Exceptions.throwIfFatal(throwable);
                RxJavaPlugins.onError(new CompositeException(e, throwable));
            }
        }
    }
}
