/*
 * Thin static wrappers for a few platform queries and settings: the minimum music-stream volume, a
 * PrecomputedText params builder, the software allocator for ImageDecoder, and the ambient shadow
 * color of a BottomAppBar.
 */
package app.platform;

import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.media.AudioManager;
import android.text.PrecomputedText;
import android.text.TextPaint;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class PlatformQueries {

    public static int getMinStreamVolume(AudioManager m) {
        // Always queries STREAM_MUSIC, whatever stream the caller is playing.
        return m.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static PrecomputedText.Params.Builder createPrecomputedParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void setSoftwareAllocator(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    public static void resetOutlineAmbientShadowColor(BottomAppBar b) {
        // Transparent removes the ambient outline shadow tint.
        b.setOutlineAmbientShadowColor(Color.TRANSPARENT);
    }
}
