// Stand-in for androidx.activity PickVisualMediaRequest (activity 1.6+). activity 1.6 needs androidx.core 1.8+,
// whose resources (android:lStar) don't link with Debian's aapt, so the build stays on activity 1.2.4.
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public final class PickVisualMediaRequest {
    final ActivityResultContracts.PickVisualMedia.SingleMimeType mediaType;

    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.SingleMimeType mediaType) {
        this.mediaType = mediaType;
    }

    public ActivityResultContracts.PickVisualMedia.SingleMimeType getMediaType() {
        return mediaType;
    }

    public static final class Builder {
        /**
         * Null until set in this stub, while the library's builder defaults to images and videos.
         */
        private ActivityResultContracts.PickVisualMedia.SingleMimeType mediaType;

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.SingleMimeType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            return new PickVisualMediaRequest(mediaType);
        }
    }
}
