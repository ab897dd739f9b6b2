// Stand-in for uCrop's crop screen (LuckSiege fork, not served): crops the centre of the input image to the
// requested aspect ratio at once, writes it as JPEG to the output Uri and returns it as uCrop does.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        try {
            Bitmap src;
            try (InputStream is = getContentResolver().openInputStream(input)) {
                src = BitmapFactory.decodeStream(is);
            }
            int w = src.getWidth();
            int h = src.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) {
                    w = Math.round(h * ratioX / ratioY);
                } else {
                    h = Math.round(w * ratioY / ratioX);
                }
            }
            int x = (src.getWidth() - w) / 2;
            int y = (src.getHeight() - h) / 2;
            Bitmap cropped = Bitmap.createBitmap(src, x, y, w, h);
            try (OutputStream os = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                    .putExtra("imageWidth", w)
                    .putExtra("imageHeight", h)
                    .putExtra("offsetX", x)
                    .putExtra("offsetY", y)
                    .putExtra("aspectRatio", (float) w / h));
        } catch (Exception e) {
            // Any failure, including an image that cannot be decoded, ends as RESULT_CANCELED;
            // uCrop instead returns UCrop.RESULT_ERROR with the error attached.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
