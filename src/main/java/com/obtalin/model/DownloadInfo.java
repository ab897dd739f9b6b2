/*
 * Carries a download's progress and status as two ints between Android components. writeToParcel
 * and CREATOR use the same order, progress then status, and must stay in step if a field is added.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
	public int progress;
	public int status;

	public DownloadInfo() {
	}

	public DownloadInfo(int i) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(progress);
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
		public DownloadInfo createFromParcel(Parcel in) {
			DownloadInfo info = new DownloadInfo();
			info.progress = in.readInt();
			info.status = in.readInt();
			return info;
		}

		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
}
