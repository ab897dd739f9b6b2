/*
 * Holds one sung work, with its audio file, singer, chorus and mixing settings, plus a nested
 * SingerInfo. Both types are Parcelable so they can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order with
 * matching types, because adding a field to one without the other shifts every later read. CREATOR
 * rebuilds instances through the protected constructor, which reads the nested singer back through
 * SingerInfo's own CREATOR.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class JudgeSongInfo implements Parcelable {
    /**
     * 作品id
     */
    public long id;
    /**
     * 音频文件路径
     */
    public String mp3;
    /**
     * 唱歌人uid
     */
    public int uid;
    /**
     * 用户昵称
     */
    public String name;
    /**
     * 作品描述
     */
    public String desc;
    /**
     * 创建时间
     */
    public long createTime;
    /**
     * 原唱id
     */
    public long melodyId;
    /**
     * 头像
     */
    public String photo;
    /**
     * 听众数量
     */
    public int listen;
    /**
     * 省份
     */
    public String place;
    /**
     * 时长
     */
    public int length;
    /**
     * 手机型号
     */
    public String device;

    public int singWithMic;
    /**
     * eq 索引值
     */
    public int eqIndex;
    /**
     * 歌词
     */
    public String lyric;
    /**
     * 原唱者艺名
     */
    public String originalArtist;
    /**
     * 合唱信息
     */
    public String chorusInfo;
    /**
     * 合唱房间创建者uid
     */
    public int chorusCreator;
    /**
     * 合唱房间id
     */
    public int chorusNumber;
    /**
     * 合唱源作品id
     */
    public int chorusSourceId;

    public String mode;
    /**
     * 是否合唱
     */
    public int isChorus;
    /**
     * 麦克音量
     */
    public String micVol;
    /**
     * 背景音量
     */
    public String musicVol;
    /**
     * 音高
     */
    public String musicPitch;
    /**
     * 文件大小
     */
    public String size;

    public int singScore;

    /**
     * May be null, since writeParcelable and readParcelable carry null through the parcel.
     */
    public SingerInfo singer;

    public int empower;

    public int LyricTimeOffset;

    /**
     * transient keeps these out of Java serialization, yet writeToParcel still copies them, so
     * they survive a parcel round trip.
     */
    public transient int isFocus = 0;

    public transient int isCollected = 0;

    /**
     * hasPacket and packetNum are not written to the parcel, so a copy rebuilt from a parcel has
     * them at false and 0.
     */
    public boolean hasPacket;

    public int packetNum;


    /**
     * Leaves every field at its default, and callers fill the public fields directly.
     */
    public JudgeSongInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below is the layout that the Parcel constructor reads back field by field.
        dest.writeLong(this.id);
        dest.writeString(this.mp3);
        dest.writeInt(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeLong(this.createTime);
        dest.writeLong(this.melodyId);
        dest.writeString(this.photo);
        dest.writeInt(this.listen);
        dest.writeString(this.place);
        dest.writeInt(this.length);
        dest.writeString(this.device);
        dest.writeInt(this.singWithMic);
        dest.writeInt(this.eqIndex);
        dest.writeString(this.lyric);
        dest.writeString(this.originalArtist);
        dest.writeString(this.chorusInfo);
        dest.writeInt(this.chorusCreator);
        dest.writeInt(this.chorusNumber);
        dest.writeInt(this.chorusSourceId);
        dest.writeString(this.mode);
        dest.writeInt(this.isChorus);
        dest.writeString(this.micVol);
        dest.writeString(this.musicVol);
        dest.writeString(this.musicPitch);
        dest.writeString(this.size);
        dest.writeInt(this.singScore);
        // Writes the nested object's class name before its data, so the reader can find its
        // CREATOR.
        dest.writeParcelable(this.singer, flags);
        dest.writeInt(this.empower);
        dest.writeInt(this.isFocus);
        dest.writeInt(this.isCollected);
        dest.writeInt(this.LyricTimeOffset);
    }

    /**
     * Reads exactly the sequence writeToParcel wrote, and a mismatch in order or type misaligns
     * all following values.
     */
    protected JudgeSongInfo(Parcel in) {
        this.id = in.readLong();
        this.mp3 = in.readString();
        this.uid = in.readInt();
        this.name = in.readString();
        this.desc = in.readString();
        this.createTime = in.readLong();
        this.melodyId = in.readLong();
        this.photo = in.readString();
        this.listen = in.readInt();
        this.place = in.readString();
        this.length = in.readInt();
        this.device = in.readString();
        this.singWithMic = in.readInt();
        this.eqIndex = in.readInt();
        this.lyric = in.readString();
        this.originalArtist = in.readString();
        this.chorusInfo = in.readString();
        this.chorusCreator = in.readInt();
        this.chorusNumber = in.readInt();
        this.chorusSourceId = in.readInt();
        this.mode = in.readString();
        this.isChorus = in.readInt();
        this.micVol = in.readString();
        this.musicVol = in.readString();
        this.musicPitch = in.readString();
        this.size = in.readString();
        this.singScore = in.readInt();
        // The class loader lets the platform resolve SingerInfo by name when unparceling.
        this.singer = in.readParcelable(SingerInfo.class.getClassLoader());
        this.empower = in.readInt();
        this.isFocus = in.readInt();
        this.isCollected = in.readInt();
        this.LyricTimeOffset = in.readInt();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this field by the name CREATOR, so it must stay public, static and final.
     */
    public static final Creator<JudgeSongInfo> CREATOR = new Creator<JudgeSongInfo>() {
        @Override
        public JudgeSongInfo createFromParcel(Parcel source) {
            return new JudgeSongInfo(source);
        }

        @Override
        public JudgeSongInfo[] newArray(int size) {
            // Used when unparceling arrays, and its slots start null.
            return new JudgeSongInfo[size];
        }
    };

    /**
     * Nested singer record, parceled inside JudgeSongInfo through writeParcelable.
     */
    public static class SingerInfo implements Parcelable {
        /**
         * 唱歌人昵称
         */
        public String nick;
        /**
         * 唱歌人uid
         */
        public int uid;

        public SingerInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes nick then uid, and SingerInfo(Parcel) reads them back in this order.
            dest.writeString(this.nick);
            dest.writeInt(this.uid);
        }

        protected SingerInfo(Parcel in) {
            this.nick = in.readString();
            this.uid = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SingerInfo> CREATOR = new Creator<SingerInfo>() {
            @Override
            public SingerInfo createFromParcel(Parcel source) {
                return new SingerInfo(source);
            }

            @Override
            public SingerInfo[] newArray(int size) {
                return new SingerInfo[size];
            }
        };
    }
}
