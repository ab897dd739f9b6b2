/*
 * Blurs images for Glide: transform shrinks the bitmap, runs boxBlur once along rows and once
 * along columns on its pixel array, and writes the result into a mutable bitmap. radius and scale
 * decide the output, so equals, hashCode and updateDiskCacheKey all use both, and Glide reuses a
 * cached result only for the same settings.
 */
package com.obtalin.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs an image: it is scaled down by scale (0.1 keeps a tenth of each
 * side), box-blurred with the given radius, and left small (the view scales it up).
 */
public class BlurTransformation extends BitmapTransformation {
    public final int radius;
    public final float scale;

    public BlurTransformation(int radius, float scale) {
        this.radius = radius;
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Each side keeps at least 1 pixel; with scale 0.1, a 1000x500 image becomes 100x50.
        int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(1, Math.round(toTransform.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius shrinks with the image so the blur looks the same once scaled up; radius 10
        // at scale 0.1 gives r = 1, and it never drops below 1.
        int r = Math.max(1, Math.round(radius * scale));
        // A row pass followed by a column pass gives a square (2r+1)x(2r+1) average.
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        // createScaledBitmap can return the source itself when the size is unchanged; the source
        // must not be modified, so an immutable or identical bitmap is copied first.
        Bitmap result = small.isMutable() && small != toTransform ? small : small.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    //沿一行（或一列）取 2r+1 个像素的平均值
    public static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] out = new int[length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                // The window is clipped at the edges, so at i = 0 with r = 1 only pixels 0 and 1
                // are averaged and n is 2.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = pixels[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit makes p
                    // negative.
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    green += (p >> 8) & 0xFF;
                    blue += p & 0xFF;
                    n++;
                }
                // Results go to a separate buffer first because later windows on this line still
                // need its unblurred pixels.
                out[i] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | (blue / n);
            }
            for (int i = 0; i < length; i++) {
                pixels[horizontal ? line * width + i : i * width + line] = out[i];
            }
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text includes both settings, so images blurred differently never share a disk
        // cache entry.
        messageDigest.update(("com.obtalin.util.BlurTransformation" + radius + "_" + scale).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius && ((BlurTransformation) o).scale == scale;
    }

    @Override
    public int hashCode() {
        return ("com.obtalin.util.BlurTransformation" + radius + "_" + scale).hashCode();
    }
}
