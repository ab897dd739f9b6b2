/*
 * Wraps every plain http connection the JVM opens in a Connection that only records the caller's
 * settings until the request is used. Each call that needs the network (connect, either stream,
 * the response code or message) goes through open(), which copies those settings onto the JVM's
 * own connection once and then delegates to it. Header reads go through connected(), which falls
 * back to the bare JVM connection if that copy or connect throws. Settings made on the wrapper
 * after its first use are never passed on.
 */
package com.obtalin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.util.List;
import java.util.Map;

/**
 * The host's http connections, as Android's (OkHttp's) are: a streaming mode shapes a request body only, so a
 * request without output (a GET) is sent as it is, where the JVM's connection throws "cannot write to a
 * URLConnection if doOutput=false". Everything else is the JVM's connection. Named in
 * META-INF/services/java.net.spi.URLStreamHandlerProvider.
 */
public final class AndroidHttp extends URLStreamHandlerProvider {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // Returning null tells the JVM this provider has no handler, so https and every other
        // scheme keep the JVM's own handlers.
        if (!"http".equals(protocol)) {
            return null;
        }
        URLStreamHandler jvm;
        try {
            // The built-in handler is made reflectively and passed explicitly to new URL below, so
            // those inner URLs do no handler lookup that could lead back here.
            jvm = (URLStreamHandler) Class.forName("sun.net.www.protocol.http.Handler").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A JVM without that class fails on the first http URL instead of opening with no
            // handler.
            throw new IllegalStateException(e);
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                // Each open builds a twin URL bound to the JVM handler and wraps its connection;
                // the wrapper reports the caller's URL u until it opens.
                return new Connection(u, (HttpURLConnection) new URL(null, u.toString(), jvm).openConnection());
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                return new Connection(u, (HttpURLConnection) new URL(null, u.toString(), jvm).openConnection(p));
            }
        };
    }

    /** Keeps the request's settings and hands them to the JVM's connection when it connects. */
    static final class Connection extends HttpURLConnection {
        private final HttpURLConnection jvm;
        /**
         * Set before the copy starts, so even if a setter or connect throws, the settings are
         * never copied a second time.
         */
        private boolean open;

        Connection(URL url, HttpURLConnection jvm) {
            super(url);
            this.jvm = jvm;
        }

        @Override
        public void connect() throws IOException {
            open().connect();
        }

        /**
         * On its first call, copies the fields this wrapper inherited (method, headers, timeouts,
         * flags, streaming modes) onto the real connection; every call returns that connection.
         */
        private HttpURLConnection open() throws IOException {
            if (!open) {
                open = true;
                jvm.setRequestMethod(method);
                for (Map.Entry<String, List<String>> h : getRequestProperties().entrySet()) {
                    for (String v : h.getValue()) jvm.addRequestProperty(h.getKey(), v);
                }
                jvm.setConnectTimeout(getConnectTimeout());
                jvm.setReadTimeout(getReadTimeout());
                jvm.setDoInput(doInput);
                jvm.setDoOutput(doOutput);
                jvm.setUseCaches(useCaches);
                jvm.setIfModifiedSince(ifModifiedSince);
                jvm.setInstanceFollowRedirects(instanceFollowRedirects);
                // Streaming modes go on only when doOutput is set, so a GET that had one set is
                // sent as a plain request; -1 is the inherited default meaning the mode was never
                // set.
                if (doOutput && chunkLength != -1) jvm.setChunkedStreamingMode(chunkLength);
                if (doOutput && fixedContentLengthLong != -1) jvm.setFixedLengthStreamingMode(fixedContentLengthLong);
                if (doOutput && fixedContentLength != -1) jvm.setFixedLengthStreamingMode(fixedContentLength);
            }
            return jvm;
        }

        @Override
        public void disconnect() {
            // Goes straight to the real connection, whether or not open() has run.
            jvm.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return jvm.usingProxy();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return open().getInputStream();
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return open().getOutputStream();
        }

        @Override
        public InputStream getErrorStream() {
            // Not routed through open(): it returns whatever the bare connection has, which is
            // null before it has connected.
            return jvm.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return open().getResponseCode();
        }

        @Override
        public String getResponseMessage() throws IOException {
            return open().getResponseMessage();
        }

        @Override
        public String getHeaderField(String name) {
            // The header getters cannot throw IOException, so they open through connected()
            // instead of open().
            return connected().getHeaderField(name);
        }

        @Override
        public String getHeaderField(int n) {
            return connected().getHeaderField(n);
        }

        @Override
        public String getHeaderFieldKey(int n) {
            return connected().getHeaderFieldKey(n);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return connected().getHeaderFields();
        }

        @Override
        public URL getURL() {
            // Once open, the real connection's URL is given, which differs from the caller's after
            // a followed redirect.
            return open ? jvm.getURL() : url;
        }

        private HttpURLConnection connected() {
            try {
                return open();
            } catch (IOException e) {
                // When opening fails, the bare connection answers, so header reads return what it
                // has instead of throwing.
                return jvm;
            }
        }
    }
}
