/*
 * Rebuilds every request with a fixed Cookie header; OkHttp's header() replaces any Cookie already
 * on the request instead of adding a second one.
 */
package network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the app's client cookie (os and version) with every request, as HttpJsonClient does.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Cookie", "os=android;version=1.8.0.0696_261020")
                .build());
    }
}
