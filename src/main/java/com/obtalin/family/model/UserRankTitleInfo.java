/*
 * Carries a rank page's header between screens as a Parcelable. writeToParcel and CREATOR must
 * handle the fields in the same order, because a Parcel is read back in sequence with no field
 * names.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The header of a user's gift rank page: who, their level and title, the count shown, and the
 * page's title and subtitle.
 */
public class UserRankTitleInfo implements Parcelable {
    public int uid;
    public int level;
    public String avatar;
    public String nick;
    public String levelTitle;
    public String title;
    public int value;
    public String subTitle;
    /**
     * The constructor does not set it, so it is null unless assigned afterwards; it still travels
     * through the parcel.
     */
    public String levelUpTip;

    public UserRankTitleInfo(int uid, int level, String avatar, String nick, String levelTitle, String title, int value, String subTitle) {
        this.uid = uid;
        this.level = level;
        this.avatar = avatar;
        this.nick = nick;
        this.levelTitle = levelTitle;
        this.title = title;
        this.value = value;
        this.subTitle = subTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Moving one write without moving the matching read shifts every later field.
        dest.writeInt(uid);
        dest.writeInt(level);
        dest.writeString(avatar);
        dest.writeString(nick);
        dest.writeString(levelTitle);
        dest.writeString(title);
        dest.writeInt(value);
        dest.writeString(subTitle);
        dest.writeString(levelUpTip);
    }

    public static final Creator<UserRankTitleInfo> CREATOR = new Creator<UserRankTitleInfo>() {
        @Override
        public UserRankTitleInfo createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so the reads follow the constructor's
            // parameter order, which is also the write order.
            UserRankTitleInfo info = new UserRankTitleInfo(in.readInt(), in.readInt(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), in.readString());
            // Read last because it was written last and is not a constructor parameter.
            info.levelUpTip = in.readString();
            return info;
        }

        @Override
        public UserRankTitleInfo[] newArray(int size) {
            return new UserRankTitleInfo[size];
        }
    };
}
