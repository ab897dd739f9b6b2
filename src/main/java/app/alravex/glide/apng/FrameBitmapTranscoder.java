/*
 * Transcodes a decoded frame sequence into a plain Bitmap resource that holds its first frame, for
 * requests that want a still image of an animation. The frame is wrapped with the pool given at
 * construction, so the resource can hand the bitmap back to that pool when it is recycled.
 */
package app.alravex.glide.apng;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

import java.io.IOException;

/**
 * Turns a decoded animation into a still Bitmap: its first frame, taken from the bitmap pool.
 */
public class FrameBitmapTranscoder implements ResourceTranscoder<FrameSeqDecoder, Bitmap> {
    public final BitmapPool bitmapPool;

    public FrameBitmapTranscoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> transcode(@NonNull Resource<FrameSeqDecoder> toTranscode, @NonNull Options options) {
        try {
            return BitmapResource.obtain(toTranscode.get().getFrameBitmap(0), bitmapPool);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
