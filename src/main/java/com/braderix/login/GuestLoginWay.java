/*
 * Guest login with no data of its own: it gives null parameters, a null account and an empty name,
 * ignores setParams, and login returns this without starting anything.
 */
package com.braderix.login;

import android.app.Activity;

import com.obtalin.url.URLParam;

public class GuestLoginWay extends LoginWay{
    public GuestLoginWay(){
        super();
    }

    @Override
    public final String getAccount(int age) {
        return null;
    }

    @Override
    public final URLParam buildLoginParams() {
        return null;
    }

    @Override
    public final String getWayName() {
        return "";
    }

    @Override
    public final void setParams(String... strings) {

    }

    @Override
    public final LoginWay login(Activity activity, Object... params) {
        return this;
    }
}
