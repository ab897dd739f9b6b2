/*
 * Decodes a nine-patch image request into a drawable, and reuses an already decoded bitmap when
 * the shared cache holds one for the request's url. On a miss, the raw bytes are decoded to a
 * Bitmap, and its nine-patch chunk is checked and parsed for padding. The pieces then go into a
 * NinePatchHolder, which is cached by url and wrapped in a LazyNinePatchDrawableResource. The
 * static cache is optional: while it is null, or when the request has no url, every call decodes
 * afresh and nothing is stored.
 */
package app.alravex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;

/**
 * Decodes compiled nine-patch PNGs (requests flagged with NinePatchChunk.IS_NINE_PATCH) into
 * NinePatchDrawables; decoded images are shared through the size-bounded cache, keyed by url.
 */
public class NinePatchDrawableDecoder implements ResourceDecoder<ByteBuffer, NinePatchDrawable> {
    /**
     * Shared by every decoder instance; while it stays null, nothing is cached or reused.
     */
    public static SizedMemoryCache cache;

    public static class NinePatchHolder {
        public Bitmap bitmap;
        public byte[] chunk;
        public Rect padding;
        public String srcName;
        public int size;
        public int refCount;
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        return Boolean.TRUE.equals(options.get(NinePatchChunk.IS_NINE_PATCH));
    }

    @Override
    public Resource<NinePatchDrawable> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options) {
        String url = options.get(NinePatchChunk.URL);
        NinePatchHolder holder = cache != null && url != null ? cache.get(url) : null;
        // A cached holder without a bitmap counts as a miss, and the image is decoded again.
        if (holder == null || holder.bitmap == null) {
            // Reads from a duplicate so the source buffer's position and limit stay as they were
            // passed in.
            ByteBuffer buffer = source.duplicate();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            // Decodes at full size; the requested width and height are not applied.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                // A null result tells Glide that this decoder produced nothing for the data.
                return null;
            }
            byte[] chunkData = bitmap.getNinePatchChunk();
            // A plain PNG without a valid compiled chunk also ends in null, because no stretch
            // areas could be drawn.
            NinePatchChunk chunk = chunkData != null && NinePatch.isNinePatchChunk(chunkData) ? NinePatchChunk.parse(chunkData) : null;
            if (chunk == null) {
                return null;
            }
            holder = new NinePatchHolder();
            holder.bitmap = bitmap;
            holder.chunk = chunkData;
            holder.padding = chunk.padding;
            holder.srcName = url;
            // The bitmap's bytes are the holder's cache weight; for example, a 100x50 ARGB_8888
            // bitmap counts as 20000 bytes.
            holder.size = bitmap.getByteCount();
            if (cache != null && url != null) {
                cache.put(url, holder);
            }
        }
        return new LazyNinePatchDrawableResource(holder);
    }
}
