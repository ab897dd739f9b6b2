/*
 * Registers Glide components when Glide builds its registry: decoders and transcoders for animated
 * frame-sequence images, an OkHttp-backed loader for URLs, and a nine-patch decoder for byte
 * buffers. The OkHttp client and the nine-patch cache are static and are created only while still
 * null, so a later registration reuses them. The animation and nine-patch decoders are prepended,
 * so Glide tries them before its built-in decoders for the same source types.
 */
package com.obtalin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import app.alravex.glide.DeepHttpUrlLoader;
import app.alravex.glide.NinePatchDrawableDecoder;
import app.alravex.glide.SizedMemoryCache;
import com.github.penfeizhou.animation.glide.ByteBufferAnimationDecoder;
import app.alravex.glide.apng.FrameBitmapTranscoder;
import app.alravex.glide.apng.FrameDrawableTranscoder;
import com.github.penfeizhou.animation.glide.StreamAnimationDecoder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import network.RequestInterceptor;

@GlideModule
public final class AppGlide extends AppGlideModule {

    public static OkHttpClient okHttpClient;

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        ByteBufferAnimationDecoder decoder = new ByteBufferAnimationDecoder();
        StreamAnimationDecoder streamDecoder = new StreamAnimationDecoder(decoder);
        // Stream and buffer sources both decode to FrameSeqDecoder, and the stream decoder wraps
        // the buffer decoder, so both paths share one decoding implementation.
        registry.prepend("legacy_prepend_all", InputStream.class, FrameSeqDecoder.class, streamDecoder);
        registry.prepend("legacy_prepend_all", ByteBuffer.class, FrameSeqDecoder.class, decoder);
        registry.register(FrameSeqDecoder.class, Drawable.class, new FrameDrawableTranscoder());
        // The Bitmap transcoder takes the bitmap pool, which it receives at construction.
        registry.register(FrameSeqDecoder.class, Bitmap.class, new FrameBitmapTranscoder(glide.getBitmapPool()));

        // If building the client throws, the error is only printed and the replace below is
        // skipped, so Glide keeps its default URL loader.
        if (okHttpClient == null) {
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.addInterceptor(new RequestInterceptor())
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS);
                okHttpClient = new OkHttpClient(builder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (okHttpClient != null) {
            registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new DeepHttpUrlLoader.Factory(okHttpClient));
        }

        NinePatchDrawableDecoder ninePatchDecoder = new NinePatchDrawableDecoder();
        if (NinePatchDrawableDecoder.cache == null) {
            // sized to one full-screen ARGB_8888 bitmap
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Four bytes per pixel; for example, a 1080 × 1920 screen gives 1080 × 1920 × 4 =
            // 8,294,400 bytes.
            int size = displayMetrics.widthPixels * displayMetrics.heightPixels * 4;
            NinePatchDrawableDecoder.cache = new SizedMemoryCache(size);
        }
        // Prepended after the animation buffer decoder, so for ByteBuffer sources this nine-patch
        // decoder sits ahead of it.
        registry.prepend("legacy_prepend_all", ByteBuffer.class, NinePatchDrawable.class, ninePatchDecoder);
    }
}
