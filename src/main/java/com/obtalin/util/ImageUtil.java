/*
 * Loads images from content URIs, file paths or raw resources into bitmaps, downsamples them to a
 * requested size, turns them upright from their EXIF orientation, and writes bitmaps back to disk.
 * loadRotatedBitmap drives the main path: it reads the orientation, asks getSampledOptions for a
 * sample size from a bounds-only pass, decodes through openInputStream and rotates the result.
 * loadAndSaveBitmap chains that path with saveBitmap. Each load opens the same source more than
 * once, so the source must stay readable between reads. Decode and I/O failures are mostly printed
 * or logged and show up as null or false.
 */
package com.obtalin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.obtalin.AppApplication;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ImageUtil {
    /**
     * Lets callers close a stream in a finally block without handling errors: a null stream is
     * ignored, and a failing close is only logged at debug level.
     */
    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                LogUtils.logDebug("ImageUtil", e.toString());
            }
        }
    }

    /**
     * Prefers the avatar in the cached user record and checks the uid so that a record for a
     * different user is never used. For uid 42 with no stored avatar, the result is the base
     * address followed by /userimg.php?uid=42.
     */
    public static String getUserImageUrl(int uid) {
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        UserInfo user = userInfoManager.getUserInfo(uid);
        if (user != null && uid == user.uid) {
            String image = user.head;
            if (!TextUtils.isEmpty(image)) {
                return image;
            }
        }
        // Fall back to the server-side avatar address
        return String.format(Locale.getDefault(), com.obtalin.url.URLConst.base() + "/userimg.php?uid=%d", uid);
    }

    /**
     * The first two arguments become the requested width and height for sampling. The file at
     * path2 is written only when decoding succeeds, and the decoded bitmap is recycled afterwards,
     * so the caller gets nothing back.
     */
    public static void loadAndSaveBitmap(int option, int columnWidth, String path, String path2) {
        Bitmap bitmap = loadRotatedBitmap(option, columnWidth, path);
        if (bitmap != null) {
            saveBitmap(bitmap, path2);
            bitmap.recycle();
        }
    }

    /**
     * Strings starting with content are opened as URIs through the app's content resolver, and
     * anything else as a plain file path. Any exception while opening, such as a missing file, is
     * printed and returns null, so callers must check for null.
     */
    public static InputStream openInputStream(String uri) {
        try {
            if (uri.startsWith("content")) {
                return AppApplication.getAvalibleContext().getContentResolver().openInputStream(Uri.parse(uri));
            }
            return new FileInputStream(new File(uri));
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
                return null;
            } catch (Exception e4) {
                e4.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Reads only the dimensions of a raw resource from the top activity and returns options for
     * the real decode. The sample size stays 1, so that decode is full size.
     */
    public static BitmapFactory.Options getImageOptions(int resourceId) {
        InputStream in = ActivityManager.getInstance().getTopActivity().getResources().openRawResource(resourceId);
        if (in == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inSampleSize = 1;
        try {
            BitmapFactory.decodeStream(in, null, options);
            // Cleared after the bounds pass so the same options can drive the real decode. If the
            // bounds pass throws, this line is skipped and the flag stays set.
            options.inJustDecodeBounds = false;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        closeQuietly(in);
        return options;
    }

    /**
     * Opens the source on a separate stream from the caller's for a bounds-only pass. Returns null
     * when the source cannot be opened, and leaves the sample size at 1 when the requested width
     * or height is zero or negative.
     */
    public static BitmapFactory.Options getSampledOptions(int reqWidth, int reqHeight, String uri) {
        InputStream in = openInputStream(uri);
        if (in == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inSampleSize = 1;
        try {
            BitmapFactory.decodeStream(in, null, options);
            if (!(reqWidth <= 0 || reqHeight <= 0)) {
                // The ratios are whole-number quotients of source size over requested size. For a
                // 4000x3000 source and a 1000x1000 request they are 4 and 3; both exceed 1, so the
                // larger, 4, becomes the sample size. For a 1500x800 source the ratios are 1 and
                // 0, so the sample size stays 1.
                int widthRatio = (int) Math.ceil((double) (options.outWidth / reqWidth));
                int heightRatio = (int) Math.ceil((double) (options.outHeight / reqHeight));
                if (heightRatio > 1 && widthRatio > 1) {
                    if (heightRatio > widthRatio) {
                        options.inSampleSize = heightRatio;
                    } else {
                        options.inSampleSize = widthRatio;
                    }
                }
            }
            options.inJustDecodeBounds = false;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        closeQuietly(in);
        return options;
    }

    /**
     * Decodes an image downsampled toward reqWidth x reqHeight and returns it upright. Returns
     * null for an empty path or a failed decode.
     */
    public static Bitmap loadRotatedBitmap(int reqWidth, int reqHeight, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        int rotate = 0;
        try {
            InputStream in;
            ExifInterface exif;
            // A content URI has no file path, so ExifInterface reads from a stream that is closed
            // once the tags are parsed; a file path is read directly.
            if (imagePath.startsWith("content")) {
                in = AppApplication.getAvalibleContext().getContentResolver().openInputStream(Uri.parse(imagePath));
                exif = new ExifInterface(in);
                in.close();
            } else {
                exif = new ExifInterface(imagePath);
            }
            // Any other orientation, or a failed read, leaves the image unrotated.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a quarter turn the stored image is sideways, so the requested sizes are swapped to
        // match its stored width and height. For example, a 1080x1920 request on a 90-degree photo
        // samples against 1920x1080.
        if (rotate == 90 || rotate == 270) {
            int temp = reqWidth;
            reqWidth = reqHeight;
            reqHeight = temp;
        }

        InputStream inputStream = null;
        Bitmap result = null;
        try {
            inputStream = openInputStream(imagePath);
            // getSampledOptions opens its own stream to read the bounds. If it returns null,
            // BitmapFactory decodes with default options, which means full size.
            result = BitmapFactory.decodeStream(inputStream, null, getSampledOptions(reqWidth, reqHeight, imagePath));
            if (rotate != 0 && result != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) rotate);
                // Rotating produces a new filtered bitmap; the unrotated one is recycled so only
                // the upright copy stays in memory.
                Bitmap bmp2 = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                result.recycle();
                result = bmp2;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return result;
    }

    /**
     * Decodes a raw resource with options from getImageOptions, which reads the same resource on
     * its own stream. The bitmap is shown only when both it and the view exist, but it is returned
     * even when the view is null.
     */
    public static Bitmap loadResourceBitmap(ImageView imageBitmap, int resId) {
        InputStream in = null;
        Bitmap result = null;
        try {
            in = ActivityManager.getInstance().getTopActivity().getResources().openRawResource(resId);
            result = BitmapFactory.decodeStream(in, null, getImageOptions(resId));
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        if (!(result == null || imageBitmap == null)) {
            imageBitmap.setImageBitmap(result);
        }
        return result;
    }

    /**
     * Picks the format from the extension: png or webp in any letter case, otherwise JPEG, always
     * at quality 100. A path with no dot or ending in a dot is written as JPEG. Returns false only
     * when an exception is thrown.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            // An existing file is kept here and then truncated by the output stream, so its
            // content is replaced. A missing parent directory makes this throw, which returns
            // false.
            file.createNewFile();
            fos = new FileOutputStream(file);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int index = path.lastIndexOf('.');
            if (index != -1 && index != path.length() - 1) {
                String ext = path.substring(index + 1);
                if ("png".equalsIgnoreCase(ext)) {
                    format = Bitmap.CompressFormat.PNG;
                } else if ("webp".equalsIgnoreCase(ext)) {
                    format = Bitmap.CompressFormat.WEBP;
                }
            }
            bitmap.compress(format, 100, fos);
        } catch (Exception e1) {
            LogUtils.logError("ImageUtil", e1);
            return false;
        } finally {
            FileUtils.closeStream(fos);
        }
        return true;
    }
}
