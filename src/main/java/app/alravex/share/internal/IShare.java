/*
 * Single-method contract that share targets implement to send content for a type code.
 */
package app.alravex.share.internal;

import android.graphics.Bitmap;

import app.alravex.share.DShareActivity;

public interface IShare {

    void share(DShareActivity activity, int type, String title, Bitmap bitmap, String content, String url);

}
