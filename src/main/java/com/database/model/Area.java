/*
 * Immutable pair of an area code and its name, made Parcelable so it can travel inside a Parcel.
 */
package com.database.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region users pick as their area: its numeric code (158 Taiwan, 158xxx a Taiwan city) and its
 * name.
 */
public class Area implements Parcelable {
    public final int id;
    public final String name;

    public Area(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, then name. createFromParcel must read them in the
        // same order, or the values shift.
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source.readInt(), source.readString());
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
