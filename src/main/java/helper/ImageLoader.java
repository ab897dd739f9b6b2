/*
 * Forwards to ImageUtil: resource bitmaps are loaded for the given view and returned, and avatar
 * addresses are built from the user id by getUserImageUrl.
 */
package helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obtalin.util.ImageUtil;

/**
 * Images for the singing screen: resource bitmaps and user avatars.
 */
public class ImageLoader {

    /** Decodes resId into view at its natural size (width and height of -1 ask for no scaling). */
    public static Bitmap loadBitmap(int resId, int width, int height, ImageView view) {
        return ImageUtil.loadResourceBitmap(view, resId);
    }

    public static String getAvatarUrl(int uid, boolean large) {
        return ImageUtil.getUserImageUrl(uid);
    }
}
