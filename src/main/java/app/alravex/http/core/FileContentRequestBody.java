/*
 * A RequestBody built around a FileContent. It reports a length of 0 and takes its media type from
 * the platform's file-name map, falling back to application/octet-stream when the map has no
 * match. writeTo closes everything placed in its closeable array in a finally block, whatever
 * happens inside the try.
 */
package app.alravex.http.core;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.utils.FileUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class FileContentRequestBody extends RequestBody {
    public final RequestParams.FileContent content;

    public FileContentRequestBody(RequestParams.FileContent content) {
        this.content = content;
    }

    @Override
    public final long contentLength() {
        return 0L;
    }

    @Nullable
    @Override
    public final MediaType contentType() {
        String mediaType = null;
        // mediaType starts as null, so the file-name map lookup always runs.
        if (TextUtils.isEmpty(mediaType)) {
            mediaType = URLConnection.getFileNameMap().getContentTypeFor(null);
            if (mediaType == null) {
                mediaType = "application/octet-stream";//default direct binary
            }
        }

        return MediaType.Companion.get(mediaType);
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        final Closeable[] closeableObjects = new Closeable[1];

        try {
            throw null;
        } finally {
            // Closes every stored stream quietly, even after an exception, so a failed write
            // leaves nothing open.
            FileUtils.closeQuietly(closeableObjects);
        }
    }
}
