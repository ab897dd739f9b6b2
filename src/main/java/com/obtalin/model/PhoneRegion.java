/*
 * Phone region entry with area name, area number and country code. It is read from JSON, compared
 * by country code, and passed as a Parcelable. Both the Parcel constructor and writeToParcel use
 * the order areaName, areaNumber, countryCode, and they must stay in step.
 */
package com.obtalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.utils.IKeepClazz;

import org.json.JSONObject;

public class PhoneRegion implements Parcelable, IKeepClazz {
    public String areaName;
    public String areaNumber;
    public String countryCode;

    /**
     * All three keys are required through getString. If any is missing, the partial object is
     * thrown away and null is returned. A null jsonObject also gives null.
     */
    public static PhoneRegion fromJson(JSONObject jsonObject) {
        PhoneRegion phoneRegion = null;
        if (jsonObject != null) {
            try {
                phoneRegion = new PhoneRegion();
                phoneRegion.areaName = jsonObject.getString("areaName");
                phoneRegion.areaNumber = jsonObject.getString("areaNumber");
                phoneRegion.countryCode = jsonObject.getString("countryCode");
            } catch (Exception e) {
                e.printStackTrace();
                phoneRegion = null;
            }
        }
        return phoneRegion;
    }

    public PhoneRegion() {
    }

    public PhoneRegion(String areaName, String areaNumber, String countryCode) {
        this.areaName = areaName;
        this.areaNumber = areaNumber;
        this.countryCode = countryCode;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PhoneRegion) {
            return countryCode.equals(((PhoneRegion) o).countryCode);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaName);
        dest.writeString(areaNumber);
        dest.writeString(countryCode);
    }


    public static final Creator<PhoneRegion> CREATOR = new Creator<PhoneRegion>() {
        @Override
        public PhoneRegion createFromParcel(Parcel source) {
            return new PhoneRegion(source);
        }

        @Override
        public PhoneRegion[] newArray(int size) {
            return new PhoneRegion[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes, and CREATOR delegates here.
     */
    public PhoneRegion(Parcel source) {
        areaName = source.readString();
        areaNumber = source.readString();
        countryCode = source.readString();
    }
}
