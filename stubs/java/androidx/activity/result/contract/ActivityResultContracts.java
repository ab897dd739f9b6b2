// Stand-in for the photo-picker members of androidx.activity ActivityResultContracts (activity 1.6+:
// PickVisualMedia, PickMultipleVisualMedia). activity 1.6 needs androidx.core 1.8+, whose resources (android:lStar)
// don't link with Debian's aapt, so the build stays on activity 1.2.4. This outer class replaces 1.2.4's; its other
// nested contracts (StartActivityForResult, RequestMultiplePermissions, ...) stay in the AAR's own class files.
package androidx.activity.result.contract;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;

import java.util.ArrayList;
import java.util.List;

public final class ActivityResultContracts {
    public static class PickVisualMedia {
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            // This stub always uses the photo picker action, while the library falls back to
            // another picker, such as ACTION_OPEN_DOCUMENT, when the photo picker is unavailable.
            return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(input.getMediaType().mimeType);
        }

        public Uri parseResult(int resultCode, Intent intent) {
            if (resultCode != android.app.Activity.RESULT_OK || intent == null) {
                return null;
            }
            List<Uri> uris = PickMultipleVisualMedia.uris(intent);
            return uris.isEmpty() ? null : uris.get(0);
        }

        public static final class SingleMimeType {
            final String mimeType;

            public SingleMimeType(String mimeType) {
                this.mimeType = mimeType;
            }
        }
    }

    public static class PickMultipleVisualMedia {
        private final int maxItems;

        /**
         * This stub has no bound check, while the library requires maxItems to be greater than 1.
         */
        public PickMultipleVisualMedia(int maxItems) {
            this.maxItems = maxItems;
        }

        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            return new PickVisualMedia().createIntent(context, input).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems);
        }

        public List<Uri> parseResult(int resultCode, Intent intent) {
            if (resultCode != android.app.Activity.RESULT_OK || intent == null) {
                return new ArrayList<>();
            }
            return uris(intent);
        }

        static List<Uri> uris(Intent intent) {
            List<Uri> uris = new ArrayList<>();
            if (intent.getData() != null) {
                uris.add(intent.getData());
            }
            ClipData clip = intent.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
            return uris;
        }
    }
}
