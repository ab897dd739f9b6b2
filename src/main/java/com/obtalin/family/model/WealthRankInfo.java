/*
 * One row of a wealth ranking, exposed through IRankInfo. Its getters return the fields directly,
 * except the avatar, which ImageUtil builds from id. It is parcelled in the order id, name, total,
 * level, content, and its public fields are set directly by callers.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.net.utils.IJsonFormat;
import com.obtalin.util.ImageUtil;

/**
 * 财富排行信息
 */

public class WealthRankInfo implements IJsonFormat, Parcelable, IRankInfo {
    /**
     * id
     */
    public int id;
    /**
     * 用户名
     */
    public String name;
    /**
     * 财富值
     */
    public int total;
    /**
     * 等级
     */
    public int level;
    /**
     * 头衔
     */
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(total);
        dest.writeInt(level);
        dest.writeString(content);
    }

    /**
     * Fills a new instance field by field in writeToParcel's order. A new field must be added at
     * the same position on both sides.
     */
    public static final Parcelable.Creator<WealthRankInfo> CREATOR = new Parcelable.Creator() {
        public WealthRankInfo createFromParcel(Parcel source) {
            WealthRankInfo info = new WealthRankInfo();
            info.id = source.readInt();
            info.name = source.readString();
            info.total = source.readInt();
            info.level = source.readInt();
            info.content = source.readString();
            return info;
        }

        public WealthRankInfo[] newArray(int size) {
            return new WealthRankInfo[size];
        }
    };


    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /**
     * The avatar is neither stored nor parcelled. Each call derives the URL from id.
     */
    @Override
    public String getAvatar() {
        return ImageUtil.getUserImageUrl(id);
    }
}
