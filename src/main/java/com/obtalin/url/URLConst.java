package com.obtalin.url;

import android.app.Application;
import android.content.Context;

import com.obtalin.AppApplication;

/**
 * The address of the app's own server, read by every API call site. It is the stored preference
 * "api_url" (preferences file "URLConst"); unset, it is the system property "api.url", else the
 * local server.
 */
public class URLConst {

    public static String base() {
        String def = System.getProperty("api.url", "http://127.0.0.1:18080");
        Application app = AppApplication.application;
        return app == null ? def : app.getSharedPreferences("URLConst", Context.MODE_PRIVATE).getString("api_url", def);
    }

    /** The command endpoint; callers append the encoded query. */
    public static String api() {
        return base() + "/?param=";
    }

    /** The host of the server, which also runs the chat/KTV gateway. */
    public static String host() {
        return java.net.URI.create(base()).getHost();
    }
}
