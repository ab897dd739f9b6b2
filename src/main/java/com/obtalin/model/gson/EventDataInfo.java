/*
 * Carries a user's contest figures as a Parcelable so Android can pass them between components:
 * score, rank, gift votes, the issue flag, evaluation counts, judge permission and gold stars.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

/**
 * 比赛参数
 */

public class EventDataInfo implements Parcelable, IKeepClazz {
    public int score;// 分数
    public int rank;// 排名
    public int myVotes;// 礼物
    public int issue;// 判断新旧版本
    public int judgeNum;//	目前需要完成的评价单数
    public boolean canJudge;//	是否可以评价 true可以 false不行
    public int myStar;//金星
    public int judgeCount;//累计完成评价单个数

    /**
     * Writes the eight fields in the same order the Parcel constructor reads them. The ints and
     * the flag byte carry no field names, so changing one side alone misaligns every value that
     * follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.score);
        dest.writeInt(this.rank);
        dest.writeInt(this.myVotes);
        dest.writeInt(this.issue);
        dest.writeInt(this.judgeNum);
        // canJudge travels as a single byte, and any nonzero byte comes back as true.
        dest.writeByte(this.canJudge ? (byte) 1 : (byte) 0);
        dest.writeInt(this.myStar);
        dest.writeInt(this.judgeCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EventDataInfo() {
    }

    public EventDataInfo(Parcel in) {
        this.score = in.readInt();
        this.rank = in.readInt();
        this.myVotes = in.readInt();
        this.issue = in.readInt();
        this.judgeNum = in.readInt();
        this.canJudge = in.readByte() != 0;
        this.myStar = in.readInt();
        this.judgeCount = in.readInt();
    }

    public static final Parcelable.Creator<EventDataInfo> CREATOR = new Parcelable.Creator<EventDataInfo>() {
        @Override
        public EventDataInfo createFromParcel(Parcel source) {
            return new EventDataInfo(source);
        }

        @Override
        public EventDataInfo[] newArray(int size) {
            return new EventDataInfo[size];
        }
    };
}
