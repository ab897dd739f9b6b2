/*
 * Login-way callback that holds the phone login screen; it declares no methods of its own here.
 */
package com.obtalin.activity;

import com.braderix.login.LoginWay;

public final class LoginPage implements LoginWay.LoginWayCallback {
    public final PhoneLoginActivity activity;

    public LoginPage(PhoneLoginActivity activity) {
        this.activity = activity;
    }
}
