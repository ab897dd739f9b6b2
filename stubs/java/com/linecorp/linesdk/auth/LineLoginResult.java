// Stand-in for the LINE SDK LineLoginResult: the LINE SDK is not served.
package com.linecorp.linesdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginResult implements Parcelable {
    private final LineApiResponseCode responseCode;
    private final String accessToken;
    private final String errorMessage;

    private LineLoginResult(LineApiResponseCode responseCode, String accessToken, String errorMessage) {
        this.responseCode = responseCode;
        this.accessToken = accessToken;
        this.errorMessage = errorMessage;
    }

    public static LineLoginResult success(String accessToken) {
        return new LineLoginResult(LineApiResponseCode.SUCCESS, accessToken, null);
    }

    public static LineLoginResult internalError(String errorMessage) {
        return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, errorMessage);
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineCredential getLineCredential() {
        return accessToken == null ? null : new LineCredential(new LineAccessToken(accessToken));
    }

    public LineApiError getErrorData() {
        return new LineApiError(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(responseCode.name());
        dest.writeString(accessToken);
        dest.writeString(errorMessage);
    }

    public static final Creator<LineLoginResult> CREATOR = new Creator<LineLoginResult>() {
        @Override
        public LineLoginResult createFromParcel(Parcel in) {
            return new LineLoginResult(LineApiResponseCode.valueOf(in.readString()), in.readString(), in.readString());
        }

        @Override
        public LineLoginResult[] newArray(int size) {
            return new LineLoginResult[size];
        }
    };
}
