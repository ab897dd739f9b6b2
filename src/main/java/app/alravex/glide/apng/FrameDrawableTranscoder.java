/*
 * Picks the drawable type from the decoder's concrete class and wraps the drawable in a
 * DrawableResource whose size and recycle hooks come from the animation. Only the three decoder
 * families are handled; any other FrameSeqDecoder gives null.
 */
package app.alravex.glide.apng;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.github.penfeizhou.animation.FrameAnimationDrawable;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.gif.GifDrawable;
import com.github.penfeizhou.animation.gif.decode.GifDecoder;
import com.github.penfeizhou.animation.glide.AnimationDecoderOption;
import com.github.penfeizhou.animation.webp.WebPDrawable;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;

/**
 * Wraps a decoded APNG, animated WebP or GIF in the matching animated drawable. Glide starts it
 * when it is shown and stops it when the resource is recycled.
 */
public class FrameDrawableTranscoder implements ResourceTranscoder<FrameSeqDecoder, Drawable> {
    @Override
    public Resource<Drawable> transcode(@NonNull Resource<FrameSeqDecoder> toTranscode, @NonNull Options options) {
        FrameSeqDecoder decoder = toTranscode.get();
        final FrameAnimationDrawable<?> frame;
        if (decoder instanceof APNGDecoder) {
            frame = new APNGDrawable((APNGDecoder) decoder);
        } else if (decoder instanceof WebPDecoder) {
            frame = new WebPDrawable((WebPDecoder) decoder);
        } else if (decoder instanceof GifDecoder) {
            frame = new GifDrawable((GifDecoder) decoder);
        } else {
            return null;
        }
        // Autoplay stays off so the animation does not start when it is created, before the
        // drawable is on screen.
        frame.setAutoPlay(false);
        // Bounds measuring is skipped only when the request set the option to true; an absent or
        // false option keeps measuring.
        frame.setNoMeasure(Boolean.TRUE.equals(options.get(AnimationDecoderOption.NO_ANIMATION_BOUNDS_MEASURE)));
        return new DrawableResource<Drawable>(frame) {
            @NonNull
            @Override
            public Class<Drawable> getResourceClass() {
                return Drawable.class;
            }

            @Override
            public int getSize() {
                // The resource size used for Glide's memory accounting is the drawable's own
                // memory estimate.
                return frame.getMemorySize();
            }

            @Override
            public void recycle() {
                // Recycling only stops playback.
                frame.stop();
            }
        };
    }
}
