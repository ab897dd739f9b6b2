/*
 * Comment model parsed from JSON and passed as a Parcelable, with optional tile icon strings and
 * an optional avatar box Accessory. fromJson reads each key with org.json defaults, and equals
 * compares only id. writeToParcel and CREATOR carry the fields in one shared order, with visible
 * written before the icons and the accessory.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentInfo implements Parcelable {

    public long id;
    public int uid;
    public long songId;
    public String nickname;
    public long createAt;
    public String content;
    public String head;
    public int showTime;
    public int toUid;
    public String toNick;
    public String toText;

    public String[] tileIcons;
    public Accessory avatarBox;

    public boolean visible;

    public CommentInfo() {

    }

    public CommentInfo(int i) {
    }

    @Nullable
    public static CommentInfo fromJson(JSONObject jsonComment) {
        try {
            // visible is not read from JSON, so parsed comments start with visible false.
            CommentInfo info = new CommentInfo();
            info.id = jsonComment.optLong("id");
            info.songId = jsonComment.optLong("songId");
            info.uid = jsonComment.optInt("uid");
            info.nickname = jsonComment.optString("nickname");
            info.createAt = jsonComment.optLong("createAt");
            info.content = jsonComment.optString("content");
            info.head = jsonComment.optString("head");
            info.showTime = jsonComment.optInt("showTime");
            info.toNick = jsonComment.optString("toNick");
            info.toText = jsonComment.optString("toText");
            info.toUid = jsonComment.optInt("toUid");
            // tileIcons stays null when userTileIcons is missing or not an array; items that are
            // not strings are stored as their text form.
            JSONArray jsonTileIcons = jsonComment.optJSONArray("userTileIcons");
            if (jsonTileIcons != null) {
                int count = jsonTileIcons.length();
                info.tileIcons = new String[count];
                for (int i = 0; i < count; i++) {
                    info.tileIcons[i] = jsonTileIcons.optString(i);
                }
            }
            // null when the key is missing, is not an object, or fails to parse.
            info.avatarBox = Accessory.fromJson(jsonComment.optJSONObject("avatarBox"));
            return info;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj != null && obj instanceof CommentInfo) {
            return id == ((CommentInfo) obj).id;
        }
        return false;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(uid);
        dest.writeLong(songId);
        dest.writeString(nickname);
        dest.writeLong(createAt);
        dest.writeString(content);
        dest.writeString(head);
        dest.writeInt(showTime);
        dest.writeInt(toUid);
        dest.writeString(toNick);
        dest.writeString(toText);
        dest.writeByte((byte) (visible ? 1 : 0));
        // writeStringArray and createStringArray both keep a null array as null, so missing icons
        // survive the round trip.
        dest.writeStringArray(tileIcons);
        // Written with its class name and read back with Accessory's class loader; a null box
        // stays null.
        dest.writeParcelable(avatarBox, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            // Reads mirror writeToParcel's order; a change in one must be matched in the other, or
            // later fields read shifted data.
            CommentInfo commentInfo = new CommentInfo(0);
            commentInfo.id = in.readLong();
            commentInfo.uid = in.readInt();
            commentInfo.songId = in.readLong();
            commentInfo.nickname = in.readString();
            commentInfo.createAt = in.readLong();
            commentInfo.content = in.readString();
            commentInfo.head = in.readString();
            commentInfo.showTime = in.readInt();
            commentInfo.toUid = in.readInt();
            commentInfo.toNick = in.readString();
            commentInfo.toText = in.readString();
            commentInfo.visible = in.readByte() != 0;
            commentInfo.tileIcons = in.createStringArray();
            commentInfo.avatarBox = (Accessory) in.readParcelable(Accessory.class.getClassLoader());
            return commentInfo;
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };
}
