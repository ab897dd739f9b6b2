/*
 * Keeps an area code, phone number and verification code for the phone login request, which
 * buildLoginParams sends as type 4. setParams fills all three fields. login instead prefills area
 * and phone from an optional AccountInfo and opens PhoneLoginActivity with them.
 */
package com.braderix.login;

import android.app.Activity;
import android.content.Intent;

import com.obtalin.activity.PhoneLoginActivity;
import com.obtalin.model.gson.AccountInfo;
import com.obtalin.url.URLParam;

public class PhoneLoginWay extends LoginWay {
    public String phoneNum;
    public String areaCode;
    public String verifyCode;

    @Override
    public final URLParam buildLoginParams() {
        URLParam params = new URLParam();
        params.putString("cmd", "user._login");
        params.putString("type", String.valueOf(4));
        params.putString("area", areaCode);
        params.putString("phone", phoneNum);
        params.putString("code", verifyCode);
        return params;
    }

    @Override
    public final String getAccount(int uid) {
        // Ignores uid, and returns null once setParams or logout has cleared the fields.
        return phoneNum;
    }

    @Override
    public final String getWayName() {
        return "Phone";
    }

    @Override
    public final void setParams(String... params) {
        // The order is area, phone, code; any other count, including none from logout, clears all
        // three.
        if (params.length == 3) {
            areaCode = params[0];
            phoneNum = params[1];
            verifyCode = params[2];
        } else {
            areaCode = null;
            phoneNum = null;
            verifyCode = null;
        }
    }

    @Override
    public final LoginWay login(Activity activity, Object... objs) {
        boolean isChangeToAccount = false;
        if (objs.length > 0) {
            if (objs[0] != null) {
                if (objs[0] instanceof AccountInfo) {
                    AccountInfo info = (AccountInfo) objs[0];
                    areaCode = info.extras;
                    phoneNum = info.account;
                }
            }
            if (objs.length > 1) {
                if (objs[1] != null) {
                    // A non-null second argument must be a Boolean, or the cast throws
                    // ClassCastException.
                    isChangeToAccount = (boolean) objs[1];
                }
            }
        }
        Intent intent = new Intent();
        intent.setClass(activity, PhoneLoginActivity.class);
        intent.putExtra("IS_CHANGE_TO_ACCOUNT", isChangeToAccount);
        // Only area and phone travel in the intent; the verification code stays on this instance.
        intent.putExtra("AREA_CODE", areaCode);
        intent.putExtra("PHONE_NUM", phoneNum);
        activity.startActivity(intent);
        return this;
    }
}
