/*
 * Holds a user's level and experience counters. fromJson fills them from JSON, and writeToParcel
 * and CREATOR carry them across Parcels.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HappyLevel implements Parcelable {
    public int level;
    public int maxSingers;  //最大签约上限
    public int levelUpExp;
    public int maxSingersUpLevel; //升级增加的签约上限
    public int popularityUnlockLevel; //popularity解锁的等级，客户端定死
    public int hasUnGetExp;
    public int experience; //当前等级经验
    public int totalExperience; //累计经验

    public HappyLevel() {
    }

    public HappyLevel(int i) {
    }

    public static HappyLevel fromJson(JSONObject json) {
        // A null object gives null rather than a zero-filled level.
        if (json == null) return null;
        try {
            HappyLevel level = new HappyLevel();
            level.level = json.optInt("level");
            level.maxSingers = json.optInt("maxSingers");
            level.levelUpExp = json.optInt("levelUpExp");
            level.maxSingersUpLevel = json.optInt("maxSingersUpLevel");
            // An absent key makes popularityUnlockLevel 14, while the other fields default to 0.
            level.popularityUnlockLevel = json.optInt("popularityUnlockLevel", 14);
            level.hasUnGetExp = json.optInt("hasUnGetExp");
            level.experience = json.optInt("experience");
            level.totalExperience = json.optInt("totalExperience");
            return level;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while reading is logged and gives null.
            return null;
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // All fields are parcelled; createFromParcel reads them back in the same order.
        parcel.writeInt(this.level);
        // Eight ints in total. A new field must go at the same position here and in
        // createFromParcel.
        parcel.writeInt(this.maxSingers);
        parcel.writeInt(this.levelUpExp);
        parcel.writeInt(this.maxSingersUpLevel);
        parcel.writeInt(this.popularityUnlockLevel);
        parcel.writeInt(this.hasUnGetExp);
        parcel.writeInt(this.experience);
        parcel.writeInt(this.totalExperience);
    }

    public static final Parcelable.Creator<HappyLevel> CREATOR = new Parcelable.Creator<HappyLevel>() {
        public HappyLevel createFromParcel(Parcel in) {
            HappyLevel level = new HappyLevel();
            level.level = in.readInt();
            level.maxSingers = in.readInt();
            level.levelUpExp = in.readInt();
            level.maxSingersUpLevel = in.readInt();
            level.popularityUnlockLevel = in.readInt();
            level.hasUnGetExp = in.readInt();
            level.experience = in.readInt();
            level.totalExperience = in.readInt();
            return level;
        }

        // newArray only allocates the array, and its slots start null.
        public HappyLevel[] newArray(int size) {
            return new HappyLevel[size];
        }
    };
}
