/*
 * Sends family API commands. post packs every key/value argument into one encoded "param" field
 * and posts it to URLConst.api(); request and sendRequest are other names for post.
 */
package com.obtalin.family.net.utils;

import com.obtalin.im.utils.FileUploadEncodeUtils;
import com.obtalin.url.URLConst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The family API calls: each request is a POST to the command endpoint whose one form field
 * "param" holds the encoded command and its key/value pairs (with the session token).
 */
public class BaseDao {

    /** Arguments alternate key, value. */
    public static HashMap<String, String> buildParams(String... args) {
        HashMap<String, String> params = new HashMap<>();
        // Only this one field is sent, so RcParamParser can later recover every argument from the
        // reply's echoed params.
        params.put("param", FileUploadEncodeUtils.encodeParams(args));
        return params;
    }

    public static APIFactory.Builder newBuilder() {
        return new APIFactory.Builder();
    }

    public static void post(OnResponseListener listener, String... args) {
        APIFactory.Builder builder = newBuilder();
        builder.url = URLConst.api();
        builder.params.putAll(buildParams(args));
        builder.execute(listener);
    }

    public static void request(OnResponseListener listener, String... args) {
        post(listener, args);
    }

    public static void sendRequest(OnResponseListener listener, String... args) {
        post(listener, args);
    }

    /** Free text is URL-encoded (UTF-8) before it goes into the query. */
    public static String encode(String text) {
        try {
            // UTF-8 is always supported, so the catch is not expected to run. For example, "a b&c"
            // becomes "a+b%26c", so a '&' in the text is not read as a pair separator by
            // RcParamParser.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String urlEncode(String text) {
        return encode(text);
    }
}
