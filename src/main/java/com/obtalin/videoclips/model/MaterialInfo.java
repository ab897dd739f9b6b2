/*
 * Keeps the "materialInfo" JSON object as its string form and carries that one string through a
 * Parcel.
 */
package com.obtalin.videoclips.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The "materialInfo" object of a short work, kept as received.
 */
public class MaterialInfo implements Parcelable {
    public String json;

    public final void jsonToObject(JSONObject object) {
        // A null object leaves json null, which writeString and readString carry through the
        // parcel unchanged.
        json = object == null ? null : object.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<MaterialInfo> CREATOR = new Creator<MaterialInfo>() {
        @Override
        public MaterialInfo createFromParcel(Parcel source) {
            MaterialInfo info = new MaterialInfo();
            // Reads the single string writeToParcel wrote, so both sides must change together.
            info.json = source.readString();
            return info;
        }

        @Override
        public MaterialInfo[] newArray(int size) {
            return new MaterialInfo[size];
        }
    };
}
