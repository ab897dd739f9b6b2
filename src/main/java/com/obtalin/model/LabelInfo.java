/*
 * Plain label record passed between components through a Parcel. Nothing here parses JSON, so
 * callers set the fields directly.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelInfo implements Parcelable {
    public String name;
    public int type; // 1:钻石 2:SUIT
    public int validDays; // 有效天数（-1:永久)
    // 作品标签：文字与背景色（type 为文字颜色）
    public String text;
    public int order;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (name, type, validDays, text, order) must match the read order in
        // createFromParcel.
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(validDays);
        dest.writeString(text);
        dest.writeInt(order);
    }

    public static final Creator<LabelInfo> CREATOR = new Creator<LabelInfo>() {
        @Override
        public LabelInfo createFromParcel(Parcel source) {
            LabelInfo m = new LabelInfo();
            m.name = source.readString();
            m.type = source.readInt();
            m.validDays = source.readInt();
            m.text = source.readString();
            m.order = source.readInt();
            return m;
        }

        @Override
        public LabelInfo[] newArray(int size) {
            return new LabelInfo[size];
        }
    };
}
