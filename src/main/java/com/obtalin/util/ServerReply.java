/*
 * Decides whether a JSON server reply reports success.
 */
package com.obtalin.util;

import org.json.JSONObject;

/** The app's check of a server reply. */
public final class ServerReply {
    //server reply succeeded: code 0 (a missing code counts as failure)
    public static boolean succeeded(JSONObject response) {
        // A null reply also counts as failure.
        return response != null && response.optInt("code", 1) == 0;
    }
}
