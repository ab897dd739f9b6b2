/*
 * Holds one applicant for a family and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR write and read id, uid, name and applyTime in that same order, so the
 * two must change together. The IFamilyApplyInfo getters return the public fields directly.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;

public class FamilyApplyInfo implements Parcelable, IJsonFormat, IFamilyApplyInfo {
    public int id;//用户id
    public int uid;//创建id
    public String name;//用户名
    public long applyTime;//申请时间

    /**
     * Reads the fields in the exact order writeToParcel writes them. Reordering either side shifts
     * every later value, so for example name would be read from bytes meant for a different field.
     */
    public static final Parcelable.Creator<FamilyApplyInfo> CREATOR = new Parcelable.Creator() {
        public FamilyApplyInfo createFromParcel(Parcel source) {
            FamilyApplyInfo info = new FamilyApplyInfo();
            info.id = source.readInt();
            info.uid = source.readInt();
            info.name = source.readString();
            info.applyTime = source.readLong();
            return info;
        }

        public FamilyApplyInfo[] newArray(int size) {
            return new FamilyApplyInfo[size];
        }
    };

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeLong(applyTime);
    }
}
