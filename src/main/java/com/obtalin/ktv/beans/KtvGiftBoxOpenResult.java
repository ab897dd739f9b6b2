/*
 * Carries the result of opening a gift box (its timing, the reward strings and a message) and
 * passes it between Android components as a Parcelable.
 */
package com.obtalin.ktv.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class KtvGiftBoxOpenResult implements Parcelable {

    public KtvGiftBoxOpenTime openTime;
    public String[] rewards;
    public String message;

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        // The order openTime, rewards, message must match createFromParcel; openTime is nested
        // through its own CREATOR.
        dest.writeParcelable(this.openTime, i);
        dest.writeStringArray(this.rewards);
        dest.writeString(this.message);
    }

    public KtvGiftBoxOpenResult() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<KtvGiftBoxOpenResult> CREATOR = new Creator<KtvGiftBoxOpenResult>() {
        @Override
        public final KtvGiftBoxOpenResult createFromParcel(Parcel parcel) {
            KtvGiftBoxOpenResult ktvGiftBoxOpenResult = new KtvGiftBoxOpenResult();
            // Uses KtvGiftBoxOpenTime's class loader so that its CREATOR can be found; a null
            // openTime comes back as null.
            ktvGiftBoxOpenResult.openTime = (KtvGiftBoxOpenTime) parcel.readParcelable(KtvGiftBoxOpenTime.class.getClassLoader());
            ktvGiftBoxOpenResult.rewards = parcel.createStringArray();
            ktvGiftBoxOpenResult.message = parcel.readString();
            return ktvGiftBoxOpenResult;
        }

        @Override
        public final KtvGiftBoxOpenResult[] newArray(int i) {
            return new KtvGiftBoxOpenResult[i];
        }
    };
}
