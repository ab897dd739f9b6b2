/*
 * Pairs a uid with a token string and carries them across a Parcel. writeToParcel writes the int
 * and then the string, and CREATOR reads them back in that same order. A new instance starts with
 * -1 and an empty string.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenInfo implements Parcelable {
	public int uid = -1;
	public String token = "";

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.uid);
		dest.writeString(this.token);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TokenInfo> CREATOR = new Creator<TokenInfo>() {
		public TokenInfo createFromParcel(Parcel source) {
			TokenInfo tokenInfo = new TokenInfo();
			tokenInfo.uid = source.readInt();
			tokenInfo.token = source.readString();
			return tokenInfo;
		}

		public TokenInfo[] newArray(int size) {
			return new TokenInfo[size];
		}
	};
}
