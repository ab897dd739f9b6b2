/*
 * Holds one user's profile and progress figures read from JSON, folds fresher data for the same
 * user into an existing instance, and carries the record across a Parcel. fromJson builds one
 * instance: uid is required and every other key is optional. fromJsonArray applies fromJson to
 * each element and drops the failures. mergeFrom changes the receiver in place from another
 * instance with the same uid. writeToParcel and CREATOR must write and read the fields in exactly
 * the same order, because a Parcel stores values by position, not by name.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HappyUser implements Parcelable {
    public int uid; // uid(int)用户id
    public int experience; // experience(int)经验值
    public int price; // price(int)主唱价格
    public int priceTime; // priceTime(int)主唱加价需要的时间
    public int extraExperience; // extraExperience(int)额外收益经验
    public int extraPopularity; // extraPopularity(int)额外收益人气
    public int crestNum; // crestNum(int)三连siu数量
    public int limits; // limits(int)三连siu下限投票数
    public HappyLevel level; // level(object)等级
    public String nickname; // nickname(string)用户昵称
    public String head; // head(string)用户头像
    public String priceRank; // priceRank(string)主唱价格排名
    public int singersCount; // singersCount(int)主唱人数
    public int singersPrice; // singersPrice(int)主唱总身价
    public HappyContract contract; // contract(object)主唱约

    /**
     * Returns null when uid is missing or not an int, because getInt throws and the catch swallows
     * the exception. It also returns null for a null jsonObject, since the first call then throws
     * a NullPointerException that is caught too. Missing optional ints become 0 and missing
     * strings become an empty string.
     */
    public static HappyUser fromJson(JSONObject jsonObject) {
        try {
            HappyUser u = new HappyUser();
            u.uid = jsonObject.getInt("uid");
            u.experience = jsonObject.optInt("experience");
            u.price = jsonObject.optInt("price");
            u.priceTime = jsonObject.optInt("priceTime");
            u.extraExperience = jsonObject.optInt("extraExperience");
            u.extraPopularity = jsonObject.optInt("extraPopularity");
            u.crestNum = jsonObject.optInt("crestNum");
            u.limits = jsonObject.optInt("limits");
            u.level = HappyLevel.fromJson(jsonObject.optJSONObject("level"));
            u.nickname = jsonObject.optString("nickname");
            u.head = jsonObject.optString("head");
            u.priceRank = jsonObject.optString("priceRank");
            u.singersCount = jsonObject.optInt("singersCount");
            u.singersPrice = jsonObject.optInt("singersPrice");
            u.contract = HappyContract.fromJson(jsonObject.optJSONObject("contract"));
            return u;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * A null array gives an empty list, never null. An element that is not an object comes back
     * from optJSONObject as null, and fromJson then returns null. An object without uid also gives
     * null, and those entries are skipped. For example, [{"uid":1}, 5, {}] yields a list of one
     * user.
     */
    public static ArrayList fromJsonArray(JSONArray jsonArray) {
        ArrayList arrayList = new ArrayList();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                HappyUser topHappyUser = fromJson(jsonArray.optJSONObject(i));
                if (topHappyUser != null) {
                    arrayList.add(topHappyUser);
                }
            }
        }
        return arrayList;
    }

    /**
     * merge other HappyUser info to self
     */
    public final boolean mergeFrom(HappyUser other) {
        // Returns true only when other is non-null and has the same uid. Otherwise nothing changes
        // and the result is false.
        boolean ret = false;
        if (other != null && uid == other.uid) {
            ret = true;
            // Counters keep the larger value, so merging older data cannot lower them. For
            // example, experience 120 merged with 100 stays 120.
            experience = Math.max(experience, other.experience);
            price = Math.max(price, other.price);
            priceTime = Math.max(priceTime, other.priceTime);
            extraExperience = Math.max(extraExperience, other.extraExperience);
            extraPopularity = Math.max(extraPopularity, other.extraPopularity);
            crestNum = Math.max(crestNum, other.crestNum);
            // limits is taken from other as is, even when it is smaller or 0.
            limits = other.limits;
            if (level == null) {
                // The other user's HappyLevel object itself is adopted, not copied. Both instances
                // then share it, and later merges into it change both.
                level = other.level;
            } else {
                if (other.level != null) {
                    level.level = Math.max(level.level, other.level.level);
                    level.experience = Math.max(level.experience, other.level.experience);
                    // levelUpExp is copied, not maxed, so it follows the newer data even when it
                    // is lower.
                    level.levelUpExp = other.level.levelUpExp;
                    level.totalExperience = Math.max(level.totalExperience, other.level.totalExperience);
                }
            }
            // A value of 0 or less in other counts as "not given" and keeps the current value.
            // nickname, head, priceRank and contract are never merged.
            if (other.singersCount > 0) {
                singersCount = other.singersCount;
            }
            if (other.singersPrice > 0) {
                singersPrice = other.singersPrice;
            }
        }

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(experience);
        dest.writeInt(price);
        dest.writeInt(priceTime);
        dest.writeInt(extraExperience);
        dest.writeInt(extraPopularity);
        dest.writeInt(crestNum);
        dest.writeInt(limits);
        // level and contract go in as nested Parcelables, and CREATOR reads them back with each
        // class's own loader at the same positions.
        dest.writeParcelable(level, flags);
        dest.writeString(nickname);
        dest.writeString(head);
        dest.writeString(priceRank);
        dest.writeInt(singersCount);
        dest.writeInt(singersPrice);
        dest.writeParcelable(contract, flags);
    }

    public static final Creator<HappyUser> CREATOR = new Creator<HappyUser>() {
        @Override
        public HappyUser createFromParcel(Parcel source) {
            HappyUser u = new HappyUser();
            u.uid = source.readInt();
            u.experience = source.readInt();
            u.price = source.readInt();
            u.priceTime = source.readInt();
            u.extraExperience = source.readInt();
            u.extraPopularity = source.readInt();
            u.crestNum = source.readInt();
            u.limits = source.readInt();
            u.level = source.readParcelable(HappyLevel.class.getClassLoader());
            u.nickname = source.readString();
            u.head = source.readString();
            u.priceRank = source.readString();
            u.singersCount = source.readInt();
            u.singersPrice = source.readInt();
            u.contract = source.readParcelable(HappyContract.class.getClassLoader());
            return u;
        }

        @Override
        public HappyUser[] newArray(int size) {
            return new HappyUser[size];
        }
    };
}
