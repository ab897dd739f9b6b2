/*
 * An InputStream subclass that overrides the single-byte read, both array reads and close, each
 * declared to throw IOException.
 */
package app.alravex.http.core;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class RandomFileInputStream extends InputStream {
    @Override
    public final int read() throws IOException {
        throw null;
    }

    @Override
    public final int read(@NonNull byte[] array) throws IOException {
        throw null;
    }

    @Override
    public final int read(@NonNull byte[] array, int off, int size) throws IOException {
        throw null;
    }

    @Override
    public final void close() throws IOException {
        throw null;
    }
}
