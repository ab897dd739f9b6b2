/*
 * Parses everything once in the constructor; getCmd and getInt only look keys up in values.
 */
package com.obtalin.family.net.utils;

import android.text.TextUtils;

import com.base64.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the request fields back out of the encoded "param" form field (Base64 of k=v&k=v), so a
 * reply can be routed by the command it answers.
 */
public class RcParamParser {
    public final HashMap<String, String> values = new HashMap<>();

    public RcParamParser(Map<String, String> params) {
        String param = params == null ? null : params.get("param");
        // Null params or an empty field leave values empty, so getCmd returns null.
        if (TextUtils.isEmpty(param)) {
            return;
        }
        for (String pair : Base64.decode(param).split("&")) {
            int i = pair.indexOf('=');
            // Splits at the first '=', so a value may contain '='. Pairs with no key are dropped
            // and a repeated key keeps its last value; "cmd=a&page=2" gives cmd "a" and page "2".
            if (i > 0) {
                values.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
    }

    public String getCmd() {
        return values.get("cmd");
    }

    /** 0 when the field is missing or not a number. */
    public int getInt(String key) {
        try {
            // A missing key means parseInt(null), which throws NumberFormatException and so also
            // yields 0.
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
