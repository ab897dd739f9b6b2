/*
 * Carries a Bitmap through a Parcel as PNG bytes: writeToParcel compresses the bitmap into one
 * byte array, and CREATOR decodes that array into a new Bitmap held by a fresh wrapper. Because
 * the written form is a plain byte array, it survives marshalling the Parcel to raw bytes.
 */
package com.braderix.instancestate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

class BitmapWrapper implements Parcelable {

    public Bitmap bitmap;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the pixels that are stored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out2);
        out.writeByteArray(out2.toByteArray());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BitmapWrapper> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            BitmapWrapper w = new BitmapWrapper();
            byte[] bytes = in.createByteArray();
            // Decoding always yields a new Bitmap object, not the instance that was written.
            w.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return w;
        }

        @Override
        public final Object[] newArray(int size) {
            return new BitmapWrapper[size];
        }
    };

    public BitmapWrapper() {}
}
