/*
 * Models a gift detail response: a status code plus a data payload that names the singer and song,
 * lists the givers and gives a total. Only the payload, GiftPeopleDataInfo_, is Parcelable. It
 * nests SingerInfo_ and SongInfo_ as their own Parcelables and holds the givers as GiftPeopleInfo
 * items. Writing and reading both follow the order singer, list, total, song.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物明细
 */

public class GiftPeopleDataInfo implements IKeepClazz {
    public int code;
    /**
     * Payload of the response. The outer class is not Parcelable, so only this part can be placed
     * in a Parcel.
     */
    public GiftPeopleDataInfo_ data;

    public static class GiftPeopleDataInfo_ implements Parcelable {
        public SingerInfo_ singer;//歌手
        public List<GiftPeopleInfo> list;//金星列表
        public int total;
        public SongInfo_ song;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable stores the nested object's class name ahead of its fields, which is
            // why the constructor passes SingerInfo_'s and SongInfo_'s class loaders to rebuild
            // them. A null singer or song is written as a null marker and read back as null.
            dest.writeParcelable(this.singer, flags);
            dest.writeList(this.list);
            dest.writeInt(this.total);
            dest.writeParcelable(this.song, flags);
        }

        public GiftPeopleDataInfo_() {
        }

        public GiftPeopleDataInfo_(Parcel in) {
            this.singer = in.readParcelable(SingerInfo_.class.getClassLoader());
            // The list is created before readList because readList appends into an existing list
            // rather than returning one. A list written as null therefore comes back empty, not
            // null.
            this.list = new ArrayList<GiftPeopleInfo>();
            in.readList(this.list, GiftPeopleInfo.class.getClassLoader());
            this.total = in.readInt();
            this.song = in.readParcelable(SongInfo_.class.getClassLoader());
        }

        public static final Parcelable.Creator<GiftPeopleDataInfo_> CREATOR = new Parcelable.Creator<GiftPeopleDataInfo_>() {
            @Override
            public GiftPeopleDataInfo_ createFromParcel(Parcel source) {
                return new GiftPeopleDataInfo_(source);
            }

            @Override
            public GiftPeopleDataInfo_[] newArray(int size) {
                return new GiftPeopleDataInfo_[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Singer id and name, parcelled as a long and then a string; the constructor reads them
         * back in that order.
         */
        public static class SingerInfo_ implements Parcelable {
            public long id;
            public String name;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.id);
                dest.writeString(this.name);
            }

            public SingerInfo_() {
            }

            public SingerInfo_(Parcel in) {
                this.id = in.readLong();
                this.name = in.readString();
            }

            public static final Parcelable.Creator<SingerInfo_> CREATOR = new Parcelable.Creator<SingerInfo_>() {
                @Override
                public SingerInfo_ createFromParcel(Parcel source) {
                    return new SingerInfo_(source);
                }

                @Override
                public SingerInfo_[] newArray(int size) {
                    return new SingerInfo_[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Song id and name, laid out in a Parcel exactly like SingerInfo_: a long id, then the
         * name string.
         */
        public static class SongInfo_ implements Parcelable {
            public long id;
            public String name;

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(this.id);
                dest.writeString(this.name);
            }

            public SongInfo_() {
            }

            public SongInfo_(Parcel in) {
                this.id = in.readLong();
                this.name = in.readString();
            }

            public static final Parcelable.Creator<SongInfo_> CREATOR = new Parcelable.Creator<SongInfo_>() {
                @Override
                public SongInfo_ createFromParcel(Parcel source) {
                    return new SongInfo_(source);
                }

                @Override
                public SongInfo_[] newArray(int size) {
                    return new SongInfo_[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}
