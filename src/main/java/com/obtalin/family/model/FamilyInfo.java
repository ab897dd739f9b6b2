/*
 * Models a family that is decoded from a JSON object and passed between Android components as a
 * Parcelable. fillFromJson copies the flat fields and builds the nested CreaterInfo and KRoomInfo
 * from the "createrInfo" and "room" sub-objects. writeToParcel and CREATOR then carry the same
 * fields, the nested ones included, in one fixed order. Any field added to the class must be added
 * at the same position in both parcel methods.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;

import org.json.JSONObject;

public class FamilyInfo implements IJsonFormat, Parcelable {
    public int id; //家族id
    public long createTime; //创建时间
    public int creater; //创建者uid
    public String name;//家族名称
    public String desc;//描述
    public String pic;//头像
    public int limit;//成员限制
    public int group;
    public int roomId;//房间id
    public int joinType;//申请类型
    public int inFamily;// 是否已经加入
    public int canManager;//是否有管理权限
    public CreaterInfo createrInfo;//创建者信息
    public KRoomInfo roomInfo;//房间信息
    public int honor; // 荣誉值
    public int honorLevel;// 等级
    public int rank; // 排名
    public String familyTitle;//家族头衔
    public String contributeContent;//贡献说明

    /**
     * Filled from the JSON key "values", not "value". Keep that key if the field is renamed.
     */
    public int value;
    public int topRoomUsers;

    /**
     * Overwrites fields from obj using opt getters, so a missing or mistyped key gives a default
     * value instead of an exception. obj itself must not be null, since it is used at once.
     */
    public void fillFromJson(JSONObject obj) {
        id = obj.optInt("id");
        createTime = obj.optLong("createTime");
        creater = obj.optInt("creater");
        name = obj.optString("name");
        desc = obj.optString("desc");
        pic = obj.optString("pic");
        limit = obj.optInt("limit");
        group = obj.optInt("group");
        roomId = obj.optInt("roomId");
        joinType = obj.optInt("joinType");
        inFamily = obj.optInt("inFamily");
        canManager = obj.optInt("canManager");
        rank = obj.optInt("rank");
        honor = obj.optInt("honor");
        honorLevel = obj.optInt("honorLevel");
        familyTitle = obj.optString("familyTitle");

        value = obj.optInt("values");
        topRoomUsers = obj.optInt("topRoomUsers");

        // createrInfo is replaced only when the key holds a JSON object. If the key is absent or
        // not an object, the previous value stays, which is null on a fresh instance.
        if (obj.has("createrInfo")) {
            JSONObject createrInfoJson = obj.optJSONObject("createrInfo");
            if (createrInfoJson != null) {
                CreaterInfo createrInfo = new CreaterInfo();
                createrInfo.uid = createrInfoJson.optInt("uid");
                createrInfo.nick = createrInfoJson.optString("nick");
                this.createrInfo = createrInfo;
            }
        }

        // The room details arrive under the key "room" and land in roomInfo. roomId above comes
        // from its own top-level key, and nothing here ties the two together.
        if (obj.has("room")) {
            JSONObject kroomJson = obj.optJSONObject("room");
            if (kroomJson != null) {
                KRoomInfo kroomInfo = new KRoomInfo();
                kroomInfo.id = kroomJson.optInt("id");
                kroomInfo.name = kroomJson.optString("name");
                kroomInfo.icon = kroomJson.optString("icon");
                kroomInfo.desc = kroomJson.optString("desc");
                roomInfo = kroomInfo;
            }
        }

        contributeContent = obj.optString("contributeContent");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(createTime);
        dest.writeInt(creater);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(pic);
        dest.writeInt(limit);
        dest.writeInt(group);
        dest.writeInt(roomId);
        dest.writeInt(joinType);
        dest.writeInt(inFamily);
        dest.writeInt(canManager);
        // writeParcelable records the class name before the data and writes a marker for null, so
        // createrInfo and roomInfo may be null when parcelled.
        dest.writeParcelable(createrInfo, flags);
        dest.writeParcelable(roomInfo, flags);

        dest.writeInt(honor);
        dest.writeInt(honorLevel);
        dest.writeInt(rank);
        dest.writeString(familyTitle);
        dest.writeString(contributeContent);

        dest.writeInt(value);
        dest.writeInt(topRoomUsers);
    }

    /**
     * Mirrors writeToParcel field for field. For example, honor comes right after the two nested
     * parcelables in both methods, as the fifteenth value.
     */
    public static final Parcelable.Creator<FamilyInfo> CREATOR = new Parcelable.Creator() {
        public FamilyInfo createFromParcel(Parcel source) {
            FamilyInfo info = new FamilyInfo();
            info.id = source.readInt();
            info.createTime = source.readLong();
            info.creater = source.readInt();
            info.name = source.readString();
            info.desc = source.readString();
            info.pic = source.readString();
            info.limit = source.readInt();
            info.group = source.readInt();
            info.roomId = source.readInt();
            info.joinType = source.readInt();
            info.inFamily = source.readInt();
            info.canManager = source.readInt();
            // Each nested object is read with its own class's loader so the Parcel can rebuild the
            // class named in the stream. A null written by writeParcelable reads back as null.
            info.createrInfo = source.readParcelable(CreaterInfo.class.getClassLoader());
            info.roomInfo = source.readParcelable(KRoomInfo.class.getClassLoader());

            info.honor = source.readInt();
            info.honorLevel = source.readInt();
            info.rank = source.readInt();
            info.familyTitle = source.readString();
            info.contributeContent = source.readString();

            info.value = source.readInt();
            info.topRoomUsers = source.readInt();
            return info;
        }

        public FamilyInfo[] newArray(int size) {
            return new FamilyInfo[size];
        }
    };

    /**
     * The creator's uid and nick, filled only by FamilyInfo.fillFromJson from the "createrInfo"
     * object. Its parcel form is uid, then nick.
     */
    public static class CreaterInfo implements Parcelable, IJsonFormat {
        public int uid;
        public String nick;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(uid);
            dest.writeString(nick);
        }

        public static final Parcelable.Creator<CreaterInfo> CREATOR = new Parcelable.Creator() {
            public CreaterInfo createFromParcel(Parcel source) {
                CreaterInfo info = new CreaterInfo();
                info.uid = source.readInt();
                info.nick = source.readString();
                return info;
            }

            public CreaterInfo[] newArray(int size) {
                return new CreaterInfo[size];
            }
        };
    }

    /**
     * A room summary built by FamilyInfo.fillFromJson from the "room" object. writeToParcel and
     * CREATOR share the order id, name, icon, desc.
     */
    public static class KRoomInfo implements Parcelable, IJsonFormat {
        public int id;
        public String name;
        public String icon;
        public String desc;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(icon);
            dest.writeString(desc);
        }

        public static final Parcelable.Creator<KRoomInfo> CREATOR = new Parcelable.Creator() {
            public KRoomInfo createFromParcel(Parcel source) {
                KRoomInfo info = new KRoomInfo();
                info.id = source.readInt();
                info.name = source.readString();
                info.icon = source.readString();
                info.desc = source.readString();
                return info;
            }

            public KRoomInfo[] newArray(int size) {
                return new KRoomInfo[size];
            }
        };
    }

}
