/*
 * One contract between a singer and an agent, read from JSON and passed between Android components
 * as a Parcelable. fromJson fills each field with opt reads and builds the nested singer and agent
 * through HappySimpleUser.fromJson; listFromJson maps a JSON array through it. A Parcel has no
 * field names, so writeToParcel and CREATOR must write and read fields in the same order and
 * types. DeleteContract wraps a single contract.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HappyContract implements Parcelable {
    public int id; //签约唯一凭证id
    public int uid; //即演唱者
    public int agentUid; //演出方
    public int price;  //每演唱一首歌 演唱者可得到收益
    public int extraPrice; // 额外价格
    public int totalPrice;  //签约总价 演唱者在一份签约内得到的最大收益
    public int experience;  //演唱后得到的经验
    public int popularity;  //表示能被围观的最高人气值
    public long startTime; //开始演唱时间
    public long endTime;  //演唱结束时间
    public long breakTime; //中断演唱时间
    public int breakNextId; //连续演唱的签约id
    public int breakFrontId; //连续演唱的上份签约id
    public HappySimpleUser singer; //演唱者的信息
    public HappySimpleUser agent; //演出方的信息

    public HappyContract() {
    }

    public HappyContract(int i) {
    }

    public static HappyContract fromJson(JSONObject json) {
        // A null object gives null rather than an empty contract.
        if (json == null) return null;
        try {
            HappyContract contract = new HappyContract();
            contract.id = json.optInt("id");
            contract.uid = json.optInt("uid");
            contract.agentUid = json.optInt("agentUid");
            contract.price = json.optInt("price");
            contract.extraPrice = json.optInt("extraPrice");
            contract.totalPrice = json.optInt("totalPrice");
            contract.experience = json.optInt("experience");
            contract.popularity = json.optInt("popularity");
            // Times are read as long, so values beyond int range stay whole.
            contract.startTime = json.optLong("startTime");
            contract.endTime = json.optLong("endTime");
            contract.breakTime = json.optLong("breakTime");
            contract.breakNextId = json.optInt("breakNextId");
            contract.breakFrontId = json.optInt("breakFrontId");
            // Without a "singer" or "agent" object, HappySimpleUser.fromJson receives null and the
            // field stays null.
            contract.singer = HappySimpleUser.fromJson(json.optJSONObject("singer"));
            contract.agent = HappySimpleUser.fromJson(json.optJSONObject("agent"));
            return contract;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<HappyContract> listFromJson(JSONArray jsonArray) {
        ArrayList<HappyContract> list = new ArrayList<>();
        // jsonArray must not be null, since this loop is outside any try.
        final int count = jsonArray.length();
        for (int i = 0; i < count; ++i) {
            HappyContract contract = HappyContract.fromJson(jsonArray.optJSONObject(i));
            // Non-object entries give null from fromJson and are skipped.
            if (contract != null) {
                list.add(contract);
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeInt(uid);
        parcel.writeInt(agentUid);
        parcel.writeInt(price);
        parcel.writeInt(extraPrice);
        parcel.writeInt(totalPrice);
        parcel.writeInt(experience);
        parcel.writeInt(popularity);
        // The three times are written as longs; reading any of them with readInt would shift every
        // later field.
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeLong(breakTime);
        parcel.writeInt(breakNextId);
        parcel.writeInt(breakFrontId);
        // A null singer or agent is allowed here, and readParcelable then returns null.
        parcel.writeParcelable(singer, i);
        parcel.writeParcelable(agent, i);
    }

    public static final Parcelable.Creator<HappyContract> CREATOR = new Parcelable.Creator<HappyContract>() {
        public HappyContract createFromParcel(Parcel in) {
            HappyContract contract = new HappyContract();
            contract.id = in.readInt();
            contract.uid = in.readInt();
            contract.agentUid = in.readInt();
            contract.price = in.readInt();
            contract.extraPrice = in.readInt();
            contract.totalPrice = in.readInt();
            contract.experience = in.readInt();
            contract.popularity = in.readInt();
            contract.startTime = in.readLong();
            contract.endTime = in.readLong();
            contract.breakTime = in.readLong();
            contract.breakNextId = in.readInt();
            contract.breakFrontId = in.readInt();
            // HappySimpleUser's class loader lets the Parcel find its CREATOR while unparcelling.
            contract.singer = in.readParcelable(HappySimpleUser.class.getClassLoader());
            contract.agent = in.readParcelable(HappySimpleUser.class.getClassLoader());
            return contract;
        }

        public HappyContract[] newArray(int size) {
            return new HappyContract[size];
        }
    };
    /**
     * Holds a single contract reference and no other state.
     */
    public static class DeleteContract {
        public HappyContract contract;
    }
}
