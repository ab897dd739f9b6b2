/*
 * Holds one user title with its display text, timing fields and weight, filled by UserInfo from
 * JSON and carried between components as a Parcelable. compareTo orders titles for
 * Collections.sort, and writeToParcel and CREATOR share one field order.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTitle implements Parcelable, Comparable {
    public int id;
    public String name;
    public String desc;
    public String tag;
    public String url;
    public boolean overdue;
    public long endTime;
    public long firstTime;
    public int weight;
    public long showTime;

    @Override
    public int compareTo(Object o) {
        UserTitle another = (UserTitle) o;
        if (another != null) {
            // Orders by firstTime descending. The long values are compared directly, so large gaps
            // keep their sign.
            return another.firstTime > firstTime ? 1 : (another.firstTime == firstTime ? 0 : -1);
        }
        // A null argument returns 1, so this title ranks after null.
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel exactly; overdue is stored as a single
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(tag);
        dest.writeString(url);
        dest.writeByte((byte) (overdue ? 1 : 0));
        dest.writeLong(endTime);
        dest.writeLong(firstTime);
        dest.writeInt(weight);
        dest.writeLong(showTime);
    }

    /**
     * Reads back in writeToParcel's order; any mismatch would shift every later field.
     */
    public static final Creator<UserTitle> CREATOR = new Creator<UserTitle>() {
        @Override
        public UserTitle createFromParcel(Parcel source) {
            UserTitle t = new UserTitle();
            t.id = source.readInt();
            t.name = source.readString();
            t.desc = source.readString();
            t.tag = source.readString();
            t.url = source.readString();
            t.overdue = source.readByte() != 0;
            t.endTime = source.readLong();
            t.firstTime = source.readLong();
            t.weight = source.readInt();
            t.showTime = source.readLong();
            return t;
        }

        @Override
        public UserTitle[] newArray(int size) {
            return new UserTitle[size];
        }
    };
}
