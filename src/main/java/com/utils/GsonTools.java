/*
 * Holds one Gson instance, built at class load, for every caller to reuse.
 */
package com.utils;

import com.google.gson.Gson;

/**
 * The one shared Gson instance.
 */
public class GsonTools {
    public static final Gson gson = new Gson();
}
