/*
 * Parcelable result of a share attempt that carries a code, an optional message and flags between
 * components.
 */
package app.alravex.share.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareResult implements Parcelable {
    public static final int ERROR = 4;

    public int code;
    public String message;
    public int flags;

    /**
     * With no arguments the code is ERROR until a caller or the parcel reader overwrites it.
     */
    public ShareResult() {
        code = ERROR;
    }

    public ShareResult(int errorCode) {
        code = errorCode;
        message = null;
    }

    public ShareResult(int errorCode, int flags) {
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here (code, message, flags) must match the read order in
        // createFromParcel, or values land in the wrong fields.
        dest.writeInt(this.code);
        dest.writeString(message);
        dest.writeInt(this.flags);
    }

    public static final Creator<ShareResult> CREATOR = new Creator() {
        public ShareResult createFromParcel(Parcel in) {
            // Starts from the no-arg constructor, then replaces its default ERROR code with the
            // parceled value.
            ShareResult result = new ShareResult();
            result.code = in.readInt();
            result.message = in.readString();
            result.flags = in.readInt();
            return result;
        }

        public ShareResult[] newArray(int size) {
            return new ShareResult[size];
        }
    };
}
