/*
 * Holds one KTV room's state and converts it between three forms: server JSON read by toObject or
 * the JSONObject constructor, partial change messages applied by updateFromJson, and Android
 * Parcels written by writeToParcel and read back through CREATOR and the protected Parcel
 * constructor. toJson writes the room out under keys that toObject also reads. The owner id and
 * adminUids together decide isAdmin. buildShareUrl stamps shareTime, which then travels through
 * the Parcel but not through JSON.
 */
package com.obtalin.ktv.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.base64.Base64;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.IShareModel;
import com.obtalin.template.IJsonToObject;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtvRoomInfo implements IJsonToObject, IShareModel, Parcelable {
    public String description;  // 房间描述
    public String roomName;     // 房间名称
    public int ownerId;         // 房间主人Id
    public String ownerName;    // 房间主人名称
    public String coverUrl;     // 房间封面的头像URL
    public String backgroundUrl;
    public int roomId;          // 房间id
    public long currentSingUid;       // 当前房间正在唱歌人的用户id
    public int onlinePeopleCount;     // 房间里在线的人数
    public int maxPeopleCount;        // 房间的最大在麦人数
    /**
     * Read from "topUsers"; it falls back to maxPeopleCount when that key is absent.
     */
    public int upperPeopleCount;
    public boolean hasPackets;  //true代表房间里，有未领取的红包，false代表红包已被领取完
    public boolean hasVote; //房间是否有投票
    public boolean banAudioGift;  // 房间内私发礼物功能关闭
    public boolean banAnimationGift;
    public boolean needPassword; //是否需要密码
    /**
     * After toObject this holds the Base64-decoded "pwd" value, and a non-empty value forces
     * needPassword to true.
     */
    public String password;
    public boolean isFocus; // 是不是我的收藏
    public boolean banAnimationMount;
    public long speakInterval;
    public boolean presenterGift;
    /**
     * toObject keeps the owner out of this list; isAdmin covers the owner through ownerId instead.
     */
    public ArrayList<Integer> adminUids = new ArrayList<>();
    /**
     * Set by buildShareUrl and carried through the Parcel; it starts at 0.
     */
    public long shareTime;

    /**
     * KTV 等级，根据房间在线人数确定，未取到则为0
     */
    public static int levelForUserCount(int onlineUserCount) {
        //1级房间: 2000人以下
        if (onlineUserCount > 0 && onlineUserCount < 2000) {
            // Covers counts from 1 to 1999; for example, 500 gives level 1.
            return 1;
        }
        //2级房间: 2000人以上-10万 人
        if (onlineUserCount >= 2000 && onlineUserCount < 100000) {
            // For example, exactly 2000 gives 2, and 99999 still gives 2.
            return 2;
        }

        //3级房间: 10万以上
        if (onlineUserCount >= 100000) {
            return 4;
        }
        // A count of zero or below fails every range check and gets 0.
        return 0;
    }

    /**
     * Builds a JSONObject under keys that toObject reads, writing flags as JSON booleans and
     * adminUids as an array; password, needPassword, isFocus, presenterGift and shareTime are not
     * written. It returns null if a put throws, so callers must check for null.
     */
    public JSONObject toJson() {
        try {
            JSONObject roomItemData = new JSONObject();
            roomItemData.put("id", this.roomId);
            roomItemData.put("name", this.roomName);
            roomItemData.put("owner", this.ownerId);
            roomItemData.put("ownerName", this.ownerName);
            roomItemData.put("hasPackets", this.hasPackets);
            roomItemData.put("hasVote", this.hasVote);
            roomItemData.put("onlineUsers", this.onlinePeopleCount);
            roomItemData.put("topUsers", this.upperPeopleCount);
            roomItemData.put("users", this.maxPeopleCount);
            roomItemData.put("singer", this.currentSingUid);
            roomItemData.put("icon", this.coverUrl);
            roomItemData.put("background", this.backgroundUrl);
            roomItemData.put("desc", this.description);
            roomItemData.put("banAudioGift", this.banAudioGift);
            roomItemData.put("banAnimationGift", this.banAnimationGift);
            roomItemData.put("banAnimationMount", this.banAnimationMount);
            JSONArray array = new JSONArray();
            for (int adminUid : adminUids) {
                array.put(adminUid);
            }
            roomItemData.put("adminList", array);
            roomItemData.put("speakInterval", this.speakInterval);
            return roomItemData;
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a null or empty backgroundUrl to "", so callers never get null.
     */
    public String getBackground() {
        if (TextUtils.isEmpty(backgroundUrl)) {
            return "";
        }
        return backgroundUrl;
    }

    /**
     * Overwrites shareTime with the current time before formatting, so each call yields a new
     * shareId. The shareId is the current user's uid from UserInfoManager followed directly by
     * that timestamp with no separator; for example, uid 42 and shareTime 1000 give "421000".
     */
    public String buildShareUrl() {
        shareTime = System.currentTimeMillis();
        return String.format("https://ktv.example/app/ktvshare?id=%d&shareId=%s", roomId,
                "" + UserInfoManager.getInstance().myUid + shareTime);
    }

    /**
     * contains autoboxes uid and compares by value; the owner passes through the ownerId check
     * because toObject leaves the owner out of adminUids.
     */
    public boolean isAdmin(int uid) {
        return this.ownerId == uid || adminUids.contains(uid);
    }

    /**
     * 根据改变的信息更新房间信息
     *
     * @param msgObj
     */
    public void updateFromJson(JSONObject msgObj) {
        // Only keys present in the message change; an absent key keeps the current value rather
        // than resetting it.
        if (msgObj.has("name")) {
            roomName = msgObj.optString("name");
        }
        if (msgObj.has("desc")) {
            description = msgObj.optString("desc");
        }
        if (msgObj.has("users")) {
            maxPeopleCount = msgObj.optInt("users");
        }

        // These flags are true only for the integer 1; a value of 0 or 2 clears the flag.
        if (msgObj.has("banAudioGift")) {
            banAudioGift = msgObj.optInt("banAudioGift", 0) == 1;
        }
        if (msgObj.has("banAnimationGift")) {
            banAnimationGift = msgObj.optInt("banAnimationGift", 0) == 1;
        }
        if (msgObj.has("banAnimationMount")) {
            banAnimationMount = msgObj.optInt("banAnimationMount", 0) == 1;
        }
    }

    public KtvRoomInfo() {
    }

    /**
     * copy constructor
     *
     * @param other
     */
    public KtvRoomInfo(KtvRoomInfo other) {
        description = other.description;
        roomName = other.roomName;
        ownerId = other.ownerId;
        ownerName = other.ownerName;
        coverUrl = other.coverUrl;
        backgroundUrl = other.backgroundUrl;
        roomId = other.roomId;
        currentSingUid = other.currentSingUid;
        onlinePeopleCount = other.onlinePeopleCount;
        maxPeopleCount = other.maxPeopleCount;
        upperPeopleCount = other.upperPeopleCount;
        hasPackets = other.hasPackets;
        hasVote = other.hasVote;
        banAudioGift = other.banAudioGift;
        banAnimationGift = other.banAnimationGift;
        banAnimationMount = other.banAnimationMount;
        password = other.password;
        // A new list, so later admin changes on either room do not show up in the other.
        adminUids = new ArrayList<>(other.adminUids);
        needPassword = other.needPassword;
        speakInterval = other.speakInterval;
        isFocus = other.isFocus;
        presenterGift = other.presenterGift;
    }

    /**
     * Same as the empty constructor followed by toObject; a null json throws.
     */
    public KtvRoomInfo(JSONObject json) {
        toObject(json);
    }

    @Override
    public void toObject(JSONObject json) {
        // Overwrites each field it reads; missing keys give 0, false or "" through the opt*
        // defaults.
        this.roomId = json.optInt("id");
        this.roomName = json.optString("name");
        this.ownerId = json.optInt("owner");
        this.ownerName = json.optString("ownerName");
        this.coverUrl = json.optString("icon");
        this.maxPeopleCount = json.optInt("users");
        // Must come after the "users" read: {"users":8} with no "topUsers" gives upperPeopleCount
        // 8.
        this.upperPeopleCount = json.optInt("topUsers", maxPeopleCount);
        this.onlinePeopleCount = json.optInt("onlineUsers");
        this.currentSingUid = json.optInt("singer");
        this.hasPackets = json.optBoolean("hasPackets");
        this.hasVote = json.optBoolean("hasVote");
        // Any positive needPwd locks the room; a non-empty "pwd" below also sets needPassword.
        int needPwd = json.optInt("needPwd");
        this.needPassword = needPwd > 0;

        // Only the integer 1 sets these flags; a missing key defaults to 0 and so gives false.
        this.banAudioGift = json.optInt("banAudioGift", 0) == 1;
        this.banAnimationGift = json.optInt("banAnimationGift", 0) == 1;
        this.banAnimationMount = json.optInt("banAnimationMount", 0) == 1;
        this.isFocus = json.optInt("focus", 0) == 1;
        this.presenterGift = json.optInt("presenterGift", 0) == 1;

        this.backgroundUrl = json.optString("background");
        try {
            // "desc" arrives URL-encoded as UTF-8; a malformed escape throws, the exception is
            // swallowed, and description keeps its previous value.
            this.description = URLDecoder.decode(json.optString("desc"), "utf-8");
        } catch (Exception ex) {
        }
        this.password = json.optString("pwd");
        // optString returns "" rather than null for a missing key, so this is a non-empty check;
        // any stored password implies needPassword.
        if (this.password != null && this.password.length() > 0) {
            this.password = Base64.decode(this.password);
            this.needPassword = true;
        }
        json.optBoolean("permit");
        // Cleared first so that a repeated toObject replaces the admin list instead of appending
        // to it.
        adminUids.clear();
        JSONArray jsonArray = json.optJSONArray("adminList");
        if (jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // Non-numeric entries read as 0. The owner's uid is skipped because isAdmin
                // already checks ownerId.
                int admin = jsonArray.optInt(i);
                if (admin != ownerId) {
                    adminUids.add(admin);
                }
            }
        }
        this.speakInterval = json.optLong("speakInterval");
    }

    @Override
    public final String toString() {
        // Debug text only: flags, description, password and admins are left out.
        return "KtvRoomInfo{" +
                "id=" + roomId +
                ", name='" + roomName + '\'' +
                ", roomOwnerId=" + ownerId +
                ", roomOwnerName='" + ownerName + '\'' +
                ", roomUpperPeopleCount=" + upperPeopleCount +
                ", roomMaxPeopleCount=" + maxPeopleCount +
                ", onlinePeopleCount=" + onlinePeopleCount +
                ", roomCoverUrl='" + coverUrl + '\'' +
                ", roomBackgroundUrl='" + backgroundUrl + '\'' +
                ", currentSingUid=" + currentSingUid +
                '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int i) {
        // This order is the wire format; the Parcel constructor must read the same types in the
        // same order, so a new field goes at the same position in both.
        dest.writeInt(this.roomId);
        dest.writeString(this.roomName);
        dest.writeInt(this.ownerId);
        dest.writeString(this.ownerName);
        dest.writeInt(this.upperPeopleCount);
        dest.writeInt(this.maxPeopleCount);
        dest.writeInt(this.onlinePeopleCount);
        dest.writeString(this.coverUrl);
        dest.writeString(this.backgroundUrl);
        dest.writeLong(this.currentSingUid);
        dest.writeByte(this.hasPackets ? (byte) 1 : 0);
        dest.writeByte(this.hasVote ? (byte) 1 : 0);
        dest.writeString(this.description);
        dest.writeByte(this.banAudioGift ? (byte) 1 : 0);
        dest.writeByte(this.banAnimationGift ? (byte) 1 : 0);
        dest.writeByte(this.banAnimationMount ? (byte) 1 : 0);
        dest.writeByte(this.isFocus ? (byte) 1 : 0);
        dest.writeByte(this.presenterGift ? (byte) 1 : (byte) 0);
        dest.writeString(this.password);
        // writeList records each Integer together with its type so that readArrayList can rebuild
        // it.
        dest.writeList(this.adminUids);
        dest.writeByte(this.needPassword ? (byte) 1 : 0);
        dest.writeLong(this.speakInterval);
        dest.writeLong(this.shareTime);
    }

    /**
     * Mirrors writeToParcel step for step; any mismatch shifts every later value.
     */
    protected KtvRoomInfo(Parcel in) {
        this.adminUids = new ArrayList<>();
        this.roomId = in.readInt();
        this.roomName = in.readString();
        this.ownerId = in.readInt();
        this.ownerName = in.readString();
        this.upperPeopleCount = in.readInt();
        this.maxPeopleCount = in.readInt();
        this.onlinePeopleCount = in.readInt();
        this.coverUrl = in.readString();
        this.backgroundUrl = in.readString();
        this.currentSingUid = in.readLong();
        this.hasPackets = in.readByte() != 0;
        this.hasVote = in.readByte() != 0;
        this.description = in.readString();
        this.banAudioGift = in.readByte() != 0;
        this.banAnimationGift = in.readByte() != 0;
        this.banAnimationMount = in.readByte() != 0;
        this.isFocus = in.readByte() != 0;
        this.presenterGift = in.readByte() != 0;
        this.password = in.readString();
        // Rebuilds the list written by writeList, using the Integer class loader.
        this.adminUids = in.readArrayList(Integer.class.getClassLoader());
        this.needPassword = in.readByte() != 0;
        this.speakInterval = in.readLong();
        this.shareTime = in.readLong();
    }

    /**
     * Android finds this static field to unparcel the room; it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<KtvRoomInfo> CREATOR = new Parcelable.Creator<KtvRoomInfo>() {
        @Override
        public KtvRoomInfo createFromParcel(Parcel source) {
            return new KtvRoomInfo(source);
        }

        @Override
        public KtvRoomInfo[] newArray(int size) {
            return new KtvRoomInfo[size];
        }
    };
}
