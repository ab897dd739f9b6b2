/*
 * Recharge option parsed from JSON through jsonToObject and written back to JSON with Gson. It is
 * also passed as a Parcelable. A nested ProfitBack is created only when the JSON has one. The
 * Parcel constructor and writeToParcel both put profitBack first and must stay in the same order.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;
import com.utils.GsonTools;
import com.utils.IKeepClazz;

import org.json.JSONObject;

public class RechargeInfo implements IJsonFormat ,Parcelable,IKeepClazz {
    public static final String TYPE_BEAN = "bean";
    public static final String TYPE_POINT = "point";
    private String currency;
    private String amount;
    private ProfitBack profitBack;
    private String coins;
    private String type;
    private String id;

    /**
     * A null jsonObject leaves everything unchanged. profitBack is set only when a "profitBack"
     * object is present, so a second call on JSON without one keeps the earlier profitBack.
     */
    @Override
    public void jsonToObject(JSONObject jsonObject) {

        if (jsonObject != null) {
            currency = jsonObject.optString("currency");
            amount = jsonObject.optString("amount");
            coins = jsonObject.optString("coins");
            type = jsonObject.optString("type");
            id = jsonObject.optString("id");
            JSONObject jsonObject1 = jsonObject.optJSONObject("profitBack");
            if (jsonObject1 != null) {
                profitBack = new ProfitBack(jsonObject1);
            }
        }
    }

    public RechargeInfo(JSONObject jsonObject){
        jsonToObject(jsonObject);
    }

    @Override
    public String toJsonString() {
        // Gson writes the instance fields by reflection and skips the static TYPE constants, so
        // the keys match the names read in jsonToObject.
        return GsonTools.gson.toJson(this);
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public ProfitBack getProfitBack() {
        return profitBack;
    }

    public void setProfitBack(ProfitBack profitBack) {
        this.profitBack = profitBack;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // profitBack goes first and may be null. The private constructor reads it first with
        // ProfitBack's class loader.
        dest.writeParcelable(profitBack,flags);
        dest.writeString(currency);
        dest.writeString(amount);
        dest.writeString(coins);
        dest.writeString(type);
        dest.writeString(id);
    }

    private RechargeInfo(Parcel source){
       profitBack = source.readParcelable(ProfitBack.class.getClassLoader());
        currency = source.readString();
        amount = source.readString();
        coins = source.readString();
        type = source.readString();
        id = source.readString();
    }

    public static final Creator<RechargeInfo> CREATOR = new Creator<RechargeInfo>() {
        @Override
        public RechargeInfo createFromParcel(Parcel source) {
            return new RechargeInfo(source);
        }
        @Override
        public RechargeInfo[] newArray(int size) {
            return new RechargeInfo[size];
        }
    };
}
