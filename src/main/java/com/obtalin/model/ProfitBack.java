/*
 * Holds a rebate entry with title, backCoins and type as strings. It is built from JSON, or left
 * empty, and passed as a Parcelable nested inside RechargeInfo.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 折扣打折内容
 */
public class ProfitBack implements Parcelable {
    public String title; //推荐语
    public String backCoins;
    public String type;

    public ProfitBack() {
    }

    /**
     * A null jsonObject leaves all three fields null, while a missing key gives an empty string.
     */
    public ProfitBack(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        title = jsonObject.optString("title");
        backCoins = jsonObject.optString("backCoins");
        type = jsonObject.optString("type");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order written: title, backCoins, type. createFromParcel must read in the same order.
        dest.writeString(title);
        dest.writeString(backCoins);
        dest.writeString(type);
    }

    public static final Creator<ProfitBack> CREATOR = new Creator<ProfitBack>() {

        @Override
        public ProfitBack createFromParcel(Parcel source) {
            ProfitBack ProfitBack = new ProfitBack();
            ProfitBack.title = source.readString();
            ProfitBack.backCoins = source.readString();
            ProfitBack.type = source.readString();
            return ProfitBack;
        }

        @Override
        public ProfitBack[] newArray(int size) {
            return new ProfitBack[size];
        }
    };
}
