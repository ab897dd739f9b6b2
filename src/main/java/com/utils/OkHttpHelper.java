/*
 * Creates one default OkHttpClient on the first request and returns it afterwards; the lock keeps
 * concurrent first calls from building two.
 */
package com.utils;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the app shares, so connections and threads are pooled.
 */
public class OkHttpHelper {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
