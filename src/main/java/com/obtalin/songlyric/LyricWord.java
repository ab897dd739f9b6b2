/*
 * Parcelable record of one timed word in a lyric sentence, holding its index, start and end times,
 * and text; writeToParcel and CREATOR must write and read these fields in the same order.
 */
package com.obtalin.songlyric;

import android.os.Parcel;
import android.os.Parcelable;

public class LyricWord implements Parcelable {
    public static final Creator<LyricWord> CREATOR = new Creator() {
        @Override
        public final Object[] newArray(int size) {
            return new LyricWord[size];
        }

        @Override
        public final Object createFromParcel(Parcel p) {
            // Reads the fields in the order writeToParcel writes them: index, startTime, endTime,
            // text.
            LyricWord lw = new LyricWord(0);
            lw.index = p.readInt();
            lw.startTime = p.readInt();
            lw.endTime = p.readInt();
            lw.text = p.readString();
            return lw;
        }
    };
    public int endTime;
    public int index;
    public int startTime;
    public String text;

    public LyricWord() {
    }

    @Override
    public final void writeToParcel(Parcel dest, int arg1) {
        dest.writeInt(this.index);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeString(this.text);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public LyricWord(int unused) {
    }
}
