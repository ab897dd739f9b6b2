/*
 * LRU cache of decoded nine-patch holders keyed by url, in which each entry weighs its bitmap's
 * byte count, so the limit is in bytes.
 */
package app.alravex.glide;

import com.bumptech.glide.util.LruCache;

/**
 * Decoded nine-patches by url, bounded by the bytes of their bitmaps.
 */
public class SizedMemoryCache extends LruCache<String, NinePatchDrawableDecoder.NinePatchHolder> {

    public SizedMemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int getSize(NinePatchDrawableDecoder.NinePatchHolder holder) {
        return holder.size;
    }
}
