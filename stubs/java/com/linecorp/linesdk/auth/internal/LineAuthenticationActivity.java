// Stand-in for the LINE SDK sign-in screen: the LINE SDK is not served and no LINE service can be reached here.
// It signs in a local user at once: the access token is "line:<id>", with an id kept per install.
package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.UUID;

public class LineAuthenticationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("linesdk.local", MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        LineLoginResult result = LineLoginResult.success("line:" + id);
        setResult(RESULT_OK, new Intent().putExtra("authentication_result", result));
        finish();
    }
}
