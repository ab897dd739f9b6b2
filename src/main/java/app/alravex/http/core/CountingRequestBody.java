/*
 * A RequestBody wrapper that passes contentType and contentLength through to the wrapped body.
 * During writeTo it places a CountingSink between the wrapped body and the real sink, so every
 * byte written passes through a running counter.
 */
package app.alravex.http.core;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class CountingRequestBody extends RequestBody {
    public interface Listener {}

    public final ProgressListener listener;
    public final RequestBody body;

    public CountingRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() {
        // An IOException from the wrapped body becomes -1, which OkHttp treats as an unknown
        // length.
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        final BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink));
        body.writeTo(bufferedSink);
        // The Okio buffer holds bytes until it is flushed. Flushing here makes all data reach the
        // real sink, and so the counter, before writeTo returns.
        bufferedSink.flush();
    }

    public final class CountingSink extends ForwardingSink {
        /**
         * A cumulative count for this sink, for example writes of 8192 and 100 bytes give 8292.
         */
        public long bytesWritten = 0;

        public CountingSink(BufferedSink delegate) {
            super(delegate);
        }

        @Override
        public final void write(Buffer source, long l) throws IOException {
            super.write(source, l);
            // Counted only after the delegate write succeeds, so a write that throws adds nothing.
            bytesWritten += l;
            // the total length is queried, but no progress is passed to the listener
            CountingRequestBody.this.contentLength();
        }
    }
}
