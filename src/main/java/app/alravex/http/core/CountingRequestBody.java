package app.alravex.http.core;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a RequestBody, counting bytes written through its sink.
 */
public class CountingRequestBody extends RequestBody {
    public interface Listener {}

    public final ProgressListener listener;
    public final RequestBody body;

    public CountingRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final MediaType b() {
        return body.b();
    }

    /**
     * Returns -1 when the wrapped body's length cannot be read.
     */
    @Override
    public final long a() {
        try {
            return body.a();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public final void d(BufferedSink sink) throws IOException {
        // Every byte the wrapped body writes passes through CountingSink.
        final BufferedSink bufferedSink = Okio.a(new CountingSink(sink));
        body.d(bufferedSink);
        // Flush so buffered bytes reach the real sink before the write returns.
        bufferedSink.flush();
    }

    public final class CountingSink extends ForwardingSink {
        public long bytesWritten = 0;

        public CountingSink(BufferedSink delegate) {
            super(delegate);
        }

        @Override
        public final void I(long l, Buffer source) throws IOException {
            super.I(l, source);
            // Counted after the delegate accepts the bytes, so a failed write is not counted.
            bytesWritten += l;
            // the total length is queried, but no progress is passed to the listener
            CountingRequestBody.this.a();
        }
    }
}
