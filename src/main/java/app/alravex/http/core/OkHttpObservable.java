/*
 * A cold Observable that makes one HTTP request per subscription. subscribeActual builds an OkHttp
 * Request from method, url and params, then creates a RequestHandler that is both the OkHttp
 * callback and the Disposable passed to onSubscribe. Finally it enqueues the call, so the
 * dispatcher, the values and the terminal events arrive later on an OkHttp thread. The dispatcher
 * field is read at subscribe time, so it must be set before subscribing. The method is fixed to
 * POST by the constructor, which sends params as a form body, while the query-string branch serves
 * methods that take no body.
 */
package app.alravex.http.core;

import android.text.TextUtils;

import app.alravex.http.ResponseDispatchers;

import com.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.connection.RealCall;
import okhttp3.internal.http.HttpMethod;

public class OkHttpObservable<T> extends Observable<T> {
    public final String url;
    public final String method;
    /**
     * Not final and not set by the constructor. A null value makes the handler emit no values and
     * just complete.
     */
    public IResponseDispatcher<T> dispatcher;
    public final RequestParams params;// maybe null
    public final OkHttpClient client;

    public OkHttpObservable(OkHttpClient client, RequestParams params) {
        this.client = client;
        this.method = "POST";
        // The base address is taken once at construction and shared by every subscription to this
        // instance.
        this.url = com.obtalin.url.URLConst.base();
        this.params = params;
    }

    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        // A new handler for each subscription gives each subscriber its own call, so disposing one
        // does not cancel another.
        final RequestHandler<T> handler = new RequestHandler<>(dispatcher);

        final Request.Builder builder = new Request.Builder();

        // In OkHttp this is true for every method except GET and HEAD.
        if (HttpMethod.permitsRequestBody(method)) {
            builder.url(url);
            RequestBody requestBody = null;
            if (params != null) {
                final HashMap<String, RequestParams.StringContent> map;
                if (method.equals("PUT") || method.equals("PATCH")) {
                    throw null;

                } else  if (method.equals("POST")) {
                    // Each field becomes one form pair, with percent-encoding done by FormBody,
                    // and the pairs follow HashMap iteration order. Field values must be non-null
                    // because FormBody.Builder.add takes non-null strings.
                    map = params.fields;

                    if (map != null && !map.isEmpty()) {
                        FormBody.Builder tmpBodyBuilder = new FormBody.Builder();
                        String key;
                        RequestParams.StringContent rm;
                        for (Object o : map.keySet()) {
                            key = (String) o;
                            rm = map.get(key);
                            tmpBodyBuilder.add(key, rm.value);
                        }
                        requestBody = tmpBodyBuilder.build();
                    }
                } else {
                    // Other body-permitting methods, such as DELETE, send no fields and only log a
                    // warning.
                    LogUtils.logWarn("HttpRequestUtils", "buildRequestBody method:%s do not support body", method);
                }
            }
            // OkHttp rejects a null body for methods such as POST, so an empty form body is used
            // when no fields were added.
            if (requestBody == null) {
                FormBody.Builder emptyBodyBuilder = new FormBody.Builder();
                requestBody = emptyBodyBuilder.build();
            }
            builder.method(method, requestBody);

        } else {
            String urlTmp = url;
            if (params != null) {
                final StringBuilder finalUrl = new StringBuilder(url);

                if (finalUrl.indexOf("?") < 0) {
                    finalUrl.append('?');
                }

                char last = finalUrl.charAt(finalUrl.length() - 1);
                if (last != '?' && last != '&') {
                    //url has no more params need append '&'
                    finalUrl.append('&');
                }

                HashMap<String, RequestParams.StringContent> fields = params.fields;
                if (fields != null && !fields.isEmpty()) {
                    // Each field is appended as key=value&. Only the value is URL-encoded, with
                    // UTF-8, so spaces become '+'. A null or empty value gives "key=".
                    for (Object o : fields.keySet()) {
                        String key = (String) o;
                        finalUrl.append(key).append('=');

                        RequestParams.StringContent stringContent = fields.get(key);
                        String strValue = stringContent.value;
                        if (!TextUtils.isEmpty(strValue)) {
                            String encodeValue = strValue;
                            try {
                                encodeValue = URLEncoder.encode(strValue, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finalUrl.append(encodeValue);
                        }
                        finalUrl.append('&');
                    }
                }

                if (finalUrl.charAt(finalUrl.length() - 1) == '&') {
                    finalUrl.deleteCharAt(finalUrl.length() - 1);
                }
                urlTmp = finalUrl.toString();
            }

            builder.url(urlTmp);
            builder.method(method, null);
        }

        // The handler is filled in before onSubscribe and enqueue, so dispose and every callback
        // find call, params and observer already set. Disposing inside onSubscribe cancels the
        // call before enqueue, and the handler then drops its callbacks.
        final RealCall call = (RealCall) client.newCall(builder.build());
        handler.params = params;
        handler.call = call;
        handler.observer = observer;
        observer.onSubscribe(handler);

        // Logs the base url, not the query-expanded one.
        LogUtils.logPrint("OkHttpObservable", "do request:" + url);
        call.enqueue(handler);
    }

    /**
     * Holds a url and a JSON response dispatcher as public mutable fields.
     */
    public static class OkHttpObservableBuilder<TYPE> {
        public String url;
        public ResponseDispatchers.JsonResponseDispatcher dispatcher;
    }

}
