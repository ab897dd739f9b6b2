/*
 * Holds one shop item parsed from a server JSON object and passed between Android components as a
 * Parcelable. fromJson fills the plain fields through opt lookups and hands the configs list, the
 * two string lists and the accessory to their own parsers, returning null if anything throws.
 * writeToParcel and the Parcel constructor write and read the same fields in the same order, so
 * both must change together when a field is added.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品
 *
 */
public class ShopProduct implements Parcelable {

    public long id;
    public int type;

    public String title;
    public String subtitle;

    public long createTime;

    public int showType;
    public long showStartTime;
    public long showEndTime;

    public int sold;
    public int weight;
    public boolean recommend;

    public boolean toOther;
    public boolean toOtherEmpty;

    public boolean feedback;
    public String feedbackTitle;
    public String feedbackHint;
    public int feedbackLimit;

    public ArrayList<ShopProductConfig> configs;

    public ArrayList<String> pictures;

    public ArrayList<String> showcases;

    public Accessory accessory;

    public static ShopProduct fromJson(JSONObject json) {
        try {
            ShopProduct product = new ShopProduct();

            // The opt getters do not throw on a missing key: absent numbers become 0 and absent
            // strings become an empty string, so a sparse object still yields a product. A null
            // json argument throws here and ends in the catch below.
            product.id = json.optLong("id");
            product.type = json.optInt("type");
            product.title = json.optString("title");
            product.subtitle = json.optString("subtitle");
            product.createTime = json.optLong("createTime");
            product.showType = json.optInt("showType");
            product.showStartTime = json.optLong("showStartTime");
            product.showEndTime = json.optLong("showEndTime");
            product.sold = json.optInt("sold");
            product.weight = json.optInt("weight");
            // A flag is true only when its value is exactly 1; a missing key reads as 0, and any
            // other number, such as 2 or -1, also gives false.
            product.recommend = json.optInt("recommend") == 1;
            product.toOther = json.optInt("toOther") == 1;
            product.toOtherEmpty = json.optInt("toOtherEmpty") == 1;
            product.feedback = json.optInt("feedback") == 1;
            product.feedbackTitle = json.optString("feedbackTitle");
            product.feedbackHint = json.optString("feedbackHint");
            product.feedbackLimit = json.optInt("feedbackLimit");

            // optJSONArray gives null when the key is missing or not an array, and
            // ShopProductConfig.fromJsonArray turns that into an empty list.
            product.configs = ShopProductConfig.fromJsonArray(json.optJSONArray("configs"));

            product.pictures = Util.parseStringList(json.optJSONArray("pictures"));

            product.showcases = Util.parseStringList(json.optJSONArray("showcases"));

            product.accessory = Accessory.fromJson(json.optJSONObject("accessory"));

            return product;
        } catch (Exception e) {
            // Any exception, whether from a null json argument or from the nested parsers, is
            // swallowed, so callers get null instead of a half-filled product and must check for
            // it.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeLong(this.createTime);
        dest.writeInt(this.showType);
        dest.writeLong(this.showStartTime);
        dest.writeLong(this.showEndTime);
        dest.writeInt(this.sold);
        dest.writeInt(this.weight);
        // Each boolean takes one byte, 1 for true and 0 for false; the constructor reads any
        // nonzero byte back as true.
        dest.writeByte(this.recommend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.toOther ? (byte) 1 : (byte) 0);
        dest.writeByte(this.toOtherEmpty ? (byte) 1 : (byte) 0);
        dest.writeByte(this.feedback ? (byte) 1 : (byte) 0);
        dest.writeString(this.feedbackTitle);
        dest.writeString(this.feedbackHint);
        dest.writeInt(this.feedbackLimit);
        // configs is written as a typed list so the constructor can rebuild it with
        // ShopProductConfig.CREATOR.
        dest.writeTypedList(this.configs);
        dest.writeStringList(this.pictures);
        dest.writeStringList(this.showcases);
        dest.writeParcelable(this.accessory, flags);
    }

    public ShopProduct() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a Parcel has no field names, so
     * a swapped or missing read shifts every later value.
     */
    protected ShopProduct(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.createTime = in.readLong();
        this.showType = in.readInt();
        this.showStartTime = in.readLong();
        this.showEndTime = in.readLong();
        this.sold = in.readInt();
        this.weight = in.readInt();
        this.recommend = in.readByte() != 0;
        this.toOther = in.readByte() != 0;
        this.toOtherEmpty = in.readByte() != 0;
        this.feedback = in.readByte() != 0;
        this.feedbackTitle = in.readString();
        this.feedbackHint = in.readString();
        this.feedbackLimit = in.readInt();
        this.configs = in.createTypedArrayList(ShopProductConfig.CREATOR);
        this.pictures = in.createStringArrayList();
        this.showcases = in.createStringArrayList();
        // The accessory is read with Accessory's own class loader, which is used to find that
        // class's CREATOR.
        this.accessory = in.readParcelable(Accessory.class.getClassLoader());
    }

    public static final Creator<ShopProduct> CREATOR = new Creator<ShopProduct>() {
        @Override
        public ShopProduct createFromParcel(Parcel source) {
            return new ShopProduct(source);
        }

        @Override
        public ShopProduct[] newArray(int size) {
            return new ShopProduct[size];
        }
    };
}
