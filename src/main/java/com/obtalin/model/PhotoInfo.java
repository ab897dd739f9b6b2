/*
 * Holds one photo-wall picture, filled from JSON through toObject and passed between components as
 * a Parcelable.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

/**
 * One picture of a user's photo wall: url of the full image, thumb of its thumbnail.
 */
public class PhotoInfo implements Parcelable, IJsonToObject {
    public int id;
    public String url;
    public String thumb;
    /**
     * Taken from the "time" field; 0 when the field is absent.
     */
    public long time;

    public PhotoInfo() {
    }

    public PhotoInfo(JSONObject json) {
        toObject(json);
    }

    @Override
    public void toObject(JSONObject json) {
        // A null object leaves every field at its default.
        if (json != null) {
            id = json.optInt("id");
            url = json.optString("url");
            // A missing thumb falls back to the full url, so the thumbnail view has something to
            // load whenever url is present.
            thumb = json.optString("thumb", url);
            time = json.optLong("time");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is id, url, thumb, time; createFromParcel reads in exactly this order,
        // and changing one side without the other scrambles the fields.
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeLong(time);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            PhotoInfo info = new PhotoInfo();
            info.id = source.readInt();
            info.url = source.readString();
            info.thumb = source.readString();
            info.time = source.readLong();
            return info;
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
