/*
 * A shared item's id, type and title, packaged as a Parcelable for passing between Android
 * components.
 */
package com.obtalin.ktv.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareItemInfo implements Parcelable {
    public int itemId;
    public int itemType;
    public String itemTitle;

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        // The write order id, type, title is the wire format; createFromParcel must read the same
        // order, so any new field goes in both places at the same position.
        dest.writeInt(this.itemId);
        dest.writeInt(this.itemType);
        dest.writeString(this.itemTitle);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<ShareItemInfo> CREATOR = new Creator<ShareItemInfo>() {
        @Override
        public final ShareItemInfo createFromParcel(Parcel parcel) {
            // Built through the implicit no-argument constructor.
            ShareItemInfo shareItemInfo = new ShareItemInfo();
            shareItemInfo.itemId = parcel.readInt();
            shareItemInfo.itemType = parcel.readInt();
            shareItemInfo.itemTitle = parcel.readString();
            return shareItemInfo;
        }

        @Override
        public final ShareItemInfo[] newArray(int i) {
            return new ShareItemInfo[i];
        }
    };
}
