/*
 * Parses a product's price options from a JSON array and carries them through a Parcel.
 * fromJsonArray walks the array and keeps only the elements that fromJson can turn into a config,
 * while writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopProductConfig implements Parcelable {

    public int id;
    public String name;

    public int priceType;

    public int price;

    public String desc;

    /**
     * Returns a list in every case, never null: a null array gives an empty list, and an element
     * that is not an object or lacks a required key is skipped. Example:
     * [{"id":1,"price":100},{"id":2}] yields one config, since the second element has no price.
     */
    public static ArrayList<ShopProductConfig> fromJsonArray(JSONArray jsonArray) {
        ArrayList<ShopProductConfig> list = new ArrayList<>();
        if (null != jsonArray) {
            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                JSONObject json = jsonArray.optJSONObject(i);
                ShopProductConfig config = fromJson(json);
                if (null != config) {
                    list.add(config);
                }
            }
        }
        return list;
    }

    private static ShopProductConfig fromJson(JSONObject jsonObject) {
        ShopProductConfig config = null;
        try {
            config = new ShopProductConfig();

            // id and price use getInt, so a missing or non-numeric value throws and drops this
            // element, while name, priceType and desc fall back to an empty string or 0. A null
            // jsonObject also throws here and is dropped the same way.
            config.id = jsonObject.getInt("id");
            config.name = jsonObject.optString("name");
            config.priceType = jsonObject.optInt("priceType");
            config.price = jsonObject.getInt("price");
            config.desc = jsonObject.optString("desc");
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.priceType);
        dest.writeInt(this.price);
        dest.writeString(this.desc);
    }

    public ShopProductConfig() {
    }

    protected ShopProductConfig(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.priceType = in.readInt();
        this.price = in.readInt();
        this.desc = in.readString();
    }

    public static final Creator<ShopProductConfig> CREATOR = new Creator<ShopProductConfig>() {
        @Override
        public ShopProductConfig createFromParcel(Parcel source) {
            return new ShopProductConfig(source);
        }

        @Override
        public ShopProductConfig[] newArray(int size) {
            return new ShopProductConfig[size];
        }
    };
}
