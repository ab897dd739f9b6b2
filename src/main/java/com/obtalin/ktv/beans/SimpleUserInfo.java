/*
 * A user summary loaded from server JSON by toObject and carried between Android components as a
 * Parcelable. Tile icons and the mount accessory are delegated to KtvChatUtils.toStringArray and
 * Accessory.fromJson. The Parcel form writes the same seven fields that toObject fills, in a fixed
 * order that createFromParcel mirrors.
 */
package com.obtalin.ktv.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obtalin.ktv.utils.KtvChatUtils;
import com.obtalin.model.Accessory;
import com.obtalin.template.IJsonToObject;

import org.json.JSONObject;

public class SimpleUserInfo implements IJsonToObject, Parcelable {
    public int userId; //用户id
    public String nickname;
    public String avatarUrl; //头像url

    public boolean isFocused;
    public boolean isVip;
    public String[] tileIcons;
    public Accessory mountAccessory;

    @Override
    public void toObject(JSONObject json) {
        userId = json.optInt("uid");
        // This first read is overwritten by the loop below, which starts with the same key.
        nickname = json.optString("nick");

        // 依次取 "nick" 和 "name" 字段，取第一个非空的
        String[] NICK_KEY = {"nick", "name"};
        // For example, {"nick":"","name":"Bo"} gives "Bo"; when both keys are empty or absent, the
        // last read leaves nickname as "".
        for (String k : NICK_KEY) {
            nickname = json.optString(k);
            if (!TextUtils.isEmpty(nickname)) {
                break;
            }
        }

        isFocused = json.optBoolean("focus");
        // The key is upper-case "isVIP"; a missing boolean defaults to false.
        isVip = json.optBoolean("isVIP");
        tileIcons = KtvChatUtils.toStringArray(json.optJSONArray("userTileIcons"));
        avatarUrl = json.optString("head");
        mountAccessory = Accessory.fromJson(json.optJSONObject("mount"));
    }

    @Override
    public final String toString() {
        // Only uid and nick are printed.
        return "SimpleUserInfo{" +
                "uid=" + userId +
                ", nick='" + nickname + '\'' +
                '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        dest.writeInt(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatarUrl);
        // Booleans travel as byte 1 or 0, and createFromParcel reads them back as true when
        // nonzero.
        dest.writeByte(this.isFocused ? (byte) 1 : 0);
        dest.writeByte(this.isVip ? (byte) 1 : 0);
        dest.writeStringArray(this.tileIcons);
        // Nested through Accessory's own Parcelable and read back with Accessory's class loader.
        dest.writeParcelable(this.mountAccessory, i);
    }

    public SimpleUserInfo() {
    }

    public static final Creator<SimpleUserInfo> CREATOR = new Creator<SimpleUserInfo>() {
        @Override
        public final SimpleUserInfo createFromParcel(Parcel parcel) {
            SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
            simpleUserInfo.userId = parcel.readInt();
            simpleUserInfo.nickname = parcel.readString();
            simpleUserInfo.avatarUrl = parcel.readString();
            simpleUserInfo.isFocused = parcel.readByte() != 0;
            simpleUserInfo.isVip = parcel.readByte() != 0;
            simpleUserInfo.tileIcons = parcel.createStringArray();
            simpleUserInfo.mountAccessory = (Accessory) parcel.readParcelable(Accessory.class.getClassLoader());
            return simpleUserInfo;
        }

        @Override
        public final SimpleUserInfo[] newArray(int i) {
            return new SimpleUserInfo[i];
        }
    };
}
