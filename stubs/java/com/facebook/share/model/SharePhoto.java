// Stand-in for the Facebook SDK SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
    /**
     * These setters ignore the bitmap, caption and URL, while the SDK's builder stores them in the
     * photo.
     */
    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
