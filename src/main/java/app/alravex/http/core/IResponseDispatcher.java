/*
 * Turns a finished OkHttp response into values for an observer. Exceptions it throws are reported
 * as errors.
 */
package app.alravex.http.core;

import androidx.annotation.Nullable;

import io.reactivex.Observer;

import okhttp3.Call;
import okhttp3.Response;

public interface IResponseDispatcher<TYPE> {
    void dispatch(Call call, @Nullable RequestParams params, Response response, Observer<? super TYPE> observer) throws Exception;
}
