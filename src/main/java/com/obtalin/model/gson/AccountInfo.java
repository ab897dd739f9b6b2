/*
 * Holds one account's login data (account name, uid, nick, login way, token, JSON extras,
 * timestamp and whether a password is set) and lets Android pass it between components as a
 * Parcelable. writeToParcel and the Parcel constructor must stay in step, field by field.
 */
package com.obtalin.model.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

/**
 * 账号信息
 */
public class AccountInfo implements Parcelable, IKeepClazz {
    public String account;
    public int uid;
    public String nick;
    //登录类型
    public String loginWay;
    public String token;
    //额外信息 Json
    public String extras;
    public long timestamp;
    //是否有设置密码
    public boolean password;


    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back. Adding, removing
     * or reordering a field here without the same change there shifts every later read. The
     * boolean goes out as one byte: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeInt(this.uid);
        dest.writeString(this.nick);
        dest.writeString(this.loginWay);
        dest.writeString(this.token);
        dest.writeString(this.extras);
        dest.writeLong(this.timestamp);
        dest.writeByte((byte) (this.password ? 1 : 0));
    }

    public AccountInfo() {
    }

    public AccountInfo(Parcel in) {
        this.account = in.readString();
        this.uid = in.readInt();
        this.nick = in.readString();
        this.loginWay = in.readString();
        this.token = in.readString();
        this.extras = in.readString();
        this.timestamp = in.readLong();
        // Any nonzero byte reads back as true.
        this.password = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
