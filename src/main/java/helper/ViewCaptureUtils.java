/*
 * Renders the view onto a canvas backed by a new bitmap; the caller owns that bitmap.
 */
package helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a picture of a laid-out view.
 */
public class ViewCaptureUtils {

    /** The view drawn at its current size, or null when it has no size yet. */
    public static Bitmap capture(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080x1920 view needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
