/*
 * Share payload with image, link, text, a song and a free-form extra value, passed between
 * components as a Parcelable.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {

    public String imageUrl; // 图片URL
    public String linkUrl; //链接地址
    public String content; // 描述内容
    public String title; // 标题
    public long songId; // songid
    public SongSummary song; // 分享歌曲对象
    public Object extra; //对象URL int 数字

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeParcelable(song, flags);
        // extra goes through writeValue, so it must be a type that Parcel can write, or this call
        // throws.
        dest.writeValue(extra);
        // songId is written last, after extra, and createFromParcel reads it last too; the two
        // orders must match.
        dest.writeLong(songId);
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            ShareInfo m = new ShareInfo();
            m.imageUrl = source.readString();
            m.linkUrl = source.readString();
            m.content = source.readString();
            m.title = source.readString();
            m.song = source.readParcelable(SongSummary.class.getClassLoader());
            m.extra = source.readValue(Object.class.getClassLoader());
            m.songId = source.readLong();
            return m;
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
