// Stand-in for the Facebook SDK SharePhotoContent.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    public static class Builder {
        /**
         * Here the photo is dropped; the SDK keeps it in the content.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
