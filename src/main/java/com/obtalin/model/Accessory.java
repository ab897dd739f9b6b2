/*
 * Model of an item with ids, texts, a URL, a JSON config, a uid, two timestamps and a show flag,
 * built from JSON and passed as a Parcelable. fromJson reads each key with org.json defaults, and
 * listFromJson keeps only entries that parse. writeToParcel and CREATOR must write and read the
 * fields in the same order, with config carried as its JSON text.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Accessory implements Parcelable {

    public int id;
    public int type;
    public String name;
    public String desc;
    public String url;
    public JSONObject config;

    public int uid;
    public long firstTime;
    public long endTime;
    public boolean show;

    public Accessory() {
    }

    /**
     * Does the same as the no-argument constructor; CREATOR calls this one.
     */
    public Accessory(int i) {
    }

    @Nullable
    public static Accessory fromJson(JSONObject jsonBox) {
        try {
            if (jsonBox == null) {
                return null;
            }
            Accessory box = new Accessory();
            box.id = jsonBox.optInt("id");
            box.type = jsonBox.optInt("type");
            box.name = jsonBox.optString("name");
            box.desc = jsonBox.optString("desc");
            box.url = jsonBox.optString("url");
            box.uid = jsonBox.optInt("uid");
            box.firstTime = jsonBox.optLong("firstTime");
            box.endTime = jsonBox.optLong("endTime");
            // Read as a long, so any value above 0 means true, while 0, negatives, a missing key
            // or a non-numeric value mean false.
            box.show = jsonBox.optLong("show") > 0;
            box.config = jsonBox.optJSONObject("config");
            return box;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Never returns null. A null array gives an empty list, and entries that are not objects or
     * that fromJson rejects are skipped.
     */
    public static ArrayList<Accessory> listFromJson(JSONArray jsonArray) {
        ArrayList<Accessory> boxList = new ArrayList<>();
        if (jsonArray != null) {
           int count = jsonArray.length();
           for (int i = 0; i < count; i++) {
               Accessory box = Accessory.fromJson(jsonArray.optJSONObject(i));
               if (box != null) {
                   boxList.add(box);
               }
           }
        }
        return boxList;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(url);
        // config travels as its JSON string, or null when absent, and CREATOR parses it back.
        dest.writeString(config == null ? null : config.toString());
        dest.writeInt(uid);
        dest.writeLong(firstTime);
        dest.writeLong(endTime);
        // Packed into one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (show ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Accessory> CREATOR = new Creator<Accessory>() {
        @Override
        public Accessory createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order exactly, so a change to one side needs the
            // same change in the other.
            Accessory info = new Accessory(0);
            info.id = in.readInt();
            info.type = in.readInt();
            info.name = in.readString();
            info.desc = in.readString();
            info.url = in.readString();
            String strConfig = in.readString();
            if (strConfig != null) {
                try {
                    info.config = new JSONObject(strConfig);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                info.config = null;
            }
            info.uid = in.readInt();
            info.firstTime = in.readLong();
            info.endTime = in.readLong();
            info.show = in.readByte() != 0;
            return info;
        }

        @Override
        public Accessory[] newArray(int size) {
            return new Accessory[size];
        }
    };
}
