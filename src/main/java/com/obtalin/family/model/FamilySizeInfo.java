/*
 * A selectable family-size option for SingleChoiceDialog, which shows the text returned by
 * getContent. describeContents and writeToParcel override members of OnItemBindInfo. CREATOR reads
 * back id, size and content in the order they are written.
 */
package com.obtalin.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obtalin.family.dialog.SingleChoiceDialog;

public class FamilySizeInfo implements SingleChoiceDialog.OnItemBindInfo {

    //id:配置id,size 规模，也就是上限，content 文案
    public int id;
    public int size;
    public String content;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(size);
        dest.writeString(content);
    }

    /**
     * Must read in write order. Swapping the id and size reads would silently swap the two ints.
     */
    public static final Parcelable.Creator<FamilySizeInfo> CREATOR = new Parcelable.Creator() {
        public FamilySizeInfo createFromParcel(Parcel source) {
            FamilySizeInfo info = new FamilySizeInfo();
            info.id = source.readInt();
            info.size = source.readInt();
            info.content = source.readString();
            return info;
        }

        public FamilySizeInfo[] newArray(int size) {
            return new FamilySizeInfo[size];
        }
    };
}
