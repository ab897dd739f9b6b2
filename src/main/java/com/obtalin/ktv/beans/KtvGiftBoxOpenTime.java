/*
 * Describes when a gift box can be opened: a begin value, a duration and a ready flag. It is built
 * from server JSON by fromJson and sent between Android components as a Parcelable.
 */
package com.obtalin.ktv.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class KtvGiftBoxOpenTime implements Parcelable {

    public long beginTime;
    public long duration;
    public boolean canOpenNow;

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        dest.writeLong(this.beginTime);
        dest.writeLong(this.duration);
        // Parcel has no boolean writer here, so the flag travels as byte 1 or 0 and is read back
        // as true when nonzero.
        dest.writeByte(this.canOpenNow ? (byte) 1 : 0);
    }

    public KtvGiftBoxOpenTime() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<KtvGiftBoxOpenTime> CREATOR = new Creator<KtvGiftBoxOpenTime>() {
        @Override
        public final KtvGiftBoxOpenTime createFromParcel(Parcel parcel) {
            KtvGiftBoxOpenTime ktvGiftBoxOpenTime = new KtvGiftBoxOpenTime();
            ktvGiftBoxOpenTime.beginTime = parcel.readLong();
            ktvGiftBoxOpenTime.duration = parcel.readLong();
            ktvGiftBoxOpenTime.canOpenNow = parcel.readByte() != 0;
            return ktvGiftBoxOpenTime;
        }

        @Override
        public final KtvGiftBoxOpenTime[] newArray(int i) {
            return new KtvGiftBoxOpenTime[i];
        }
    };

    /**
     * Missing keys give 0 or false, and the JSON key "begin" feeds beginTime. A null json throws
     * inside the try, so the method logs the exception and returns null instead.
     */
    public static KtvGiftBoxOpenTime fromJson(JSONObject json) {
        try {
            KtvGiftBoxOpenTime ktvGiftBoxOpenTime = new KtvGiftBoxOpenTime();
            ktvGiftBoxOpenTime.beginTime = json.optLong("begin");
            ktvGiftBoxOpenTime.duration = json.optLong("duration");
            ktvGiftBoxOpenTime.canOpenNow = json.optBoolean("canOpenNow");
            return ktvGiftBoxOpenTime;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
