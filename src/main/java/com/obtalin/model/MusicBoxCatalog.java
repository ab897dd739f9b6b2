/*
 * Describes one music catalog, built from a JSON object and passed between components as a
 * Parcelable. fromJson fills the fields, and writeToParcel and CREATOR must keep the same field
 * order.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MusicBoxCatalog implements Parcelable {
    public int umsId; // umsId(int)曲单ID
    public int uid; // uid(int) 所属用户ID
    public String name; // name(string) 乐谱名称
    public int num; // num(int) 包含作品数量
    public long time; // time(long) 创建时间
    public int defaultFlag; // default(int) 0为默认乐谱

    /**
     * Every key is optional, so any non-null object gives an instance, with 0 or an empty string
     * for missing keys. A null jsonObject throws a NullPointerException, which is caught, and the
     * method returns null.
     */
    public static MusicBoxCatalog fromJson(JSONObject jsonObject) {
        try {
            MusicBoxCatalog m = new MusicBoxCatalog();
            m.umsId = jsonObject.optInt("umsId");
            m.uid = jsonObject.optInt("uid");
            m.name = jsonObject.optString("name");
            m.num = jsonObject.optInt("num");
            m.time = jsonObject.optLong("time");
            // The JSON key is "default", which is a Java keyword, so the value is stored in
            // defaultFlag.
            m.defaultFlag = jsonObject.optInt("default");
            return m;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order written: umsId, uid, name, num, time, defaultFlag. createFromParcel must read in
        // the same order.
        dest.writeInt(umsId);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeInt(num);
        // time is a long, so it must be read back with readLong; readInt would shift every later
        // field.
        dest.writeLong(time);
        dest.writeInt(defaultFlag);
    }

    public static final Creator<MusicBoxCatalog> CREATOR = new Creator<MusicBoxCatalog>() {
        @Override
        public MusicBoxCatalog createFromParcel(Parcel source) {
            MusicBoxCatalog m = new MusicBoxCatalog();
            m.umsId = source.readInt();
            m.uid = source.readInt();
            m.name = source.readString();
            m.num = source.readInt();
            m.time = source.readLong();
            m.defaultFlag = source.readInt();
            return m;
        }

        @Override
        public MusicBoxCatalog[] newArray(int size) {
            return new MusicBoxCatalog[size];
        }
    };
}
