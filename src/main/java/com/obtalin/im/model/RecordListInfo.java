/*
 * Models a saved record with timestamps, file and cover paths, and a status, and inherits flags
 * from BaseStatusInfo. A change is announced on the default EventBus as a ShowEvent carrying code
 * 2017 and the record id. Equality rests on recordId alone. RecordComparator sorts by newest
 * createTime first with nulls last. The Parcelable pair writes and reads ten fields in one fixed
 * order.
 */
package com.obtalin.im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.event.ShowEvent;
import com.obtalin.model.BaseStatusInfo;
import com.obtalin.model.IStatusInfo;

import de.greenrobot.event.EventBus;

import java.util.Comparator;

public class RecordListInfo extends BaseStatusInfo implements Parcelable, IStatusInfo {
    public int recordId;
    public String title;
    public long createTime;
    public long updateTime;
    public String coverUrl;
    public String filePath;
    public String description;
    public int status;
    public int type;

    @Override
    public void onChanged() {
        // A subscriber for ShowEvent with code 2017 receives the record id boxed as an Integer.
        EventBus.getDefault().post(new ShowEvent(2017, Integer.valueOf(recordId)));
    }

    @Override
    public boolean equals(Object obj) {
        // Two records with the same recordId are equal even when every other field differs.
        return obj instanceof RecordListInfo && ((RecordListInfo) obj).recordId == recordId;
    }

    public static class RecordComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            RecordListInfo a = (RecordListInfo) lhs;
            RecordListInfo b = (RecordListInfo) rhs;
            if (a == null && b == null) {
                return 0;
            }
            if (a == null) {
                return 1;
            }
            if (b == null) {
                return -1;
            }
            // Example: createTime values 500 and 300 compare as -1, so 500 sorts first. A null on
            // either side is pushed to the end.
            return Long.valueOf(b.createTime).compareTo(a.createTime);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeString(title);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(coverUrl);
        dest.writeString(filePath);
        dest.writeString(description);
        dest.writeInt(status);
        dest.writeInt(type);
        // flags is inherited from BaseStatusInfo. It is written last here and read last in
        // CREATOR.
        dest.writeInt(this.flags);
    }

    public static final Creator<RecordListInfo> CREATOR = new Creator<RecordListInfo>() {
        @Override
        public RecordListInfo[] newArray(int size) {
            return new RecordListInfo[size];
        }

        @Override
        public RecordListInfo createFromParcel(Parcel source) {
            // Reads in write order; any mismatch would shift values into the wrong fields.
            RecordListInfo info = new RecordListInfo();
            info.recordId = source.readInt();
            info.title = source.readString();
            info.createTime = source.readLong();
            info.updateTime = source.readLong();
            info.coverUrl = source.readString();
            info.filePath = source.readString();
            info.description = source.readString();
            info.status = source.readInt();
            info.type = source.readInt();
            info.flags = source.readInt();
            return info;
        }

    };
}
