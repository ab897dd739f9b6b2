/*
 * Collects request parameters in a map, adds the shared client fields, and joins everything into a
 * key=value query that the build variants Base64-encode. Building writes its extra fields into the
 * same map, so they remain there for later builds of the same object.
 */
package com.obtalin.url;

import android.os.Build;
import android.text.TextUtils;

import com.base64.Base64;
import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.model.TokenInfo;
import com.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//URL参数
public class URLParam {
    /**
     * The iteration order of this raw map decides the order of pairs in the query, and a later put
     * with the same key replaces the earlier value.
     */
    public final HashMap params = new HashMap();

    public final String buildQuery(boolean includeToken) {
        // A token added here stays in the map, so building the same object again with false still
        // sends it.
        if (includeToken) {
            TokenInfo tokenInfo = AppData.instance.tokenInfo;
            String token = "";
            // A null TokenInfo, a null token and the literal text null all leave the token out.
            if (tokenInfo != null && !"null".equals(tokenInfo.token)) {
                token = tokenInfo.token;
            }

            if (!TextUtils.isEmpty(token)) {
                putString("token", "" + token);
            }
        }
        // These fixed fields overwrite any caller value that uses the same key.
        putString("os", "android_" + Build.VERSION.RELEASE);
        putInt("ver", 1800696);
        putString("uuid", AppApplication.buildEncodedDeviceKey());
        putString("flavor", "GooglePlay");
        putString("pkg", "app.alravex");
        // r is the current time in milliseconds, so two builds of the same parameters differ.
        params.put("r", String.valueOf(System.currentTimeMillis()));
        StringBuilder buffer = new StringBuilder();
        Iterator itr = params.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Keys and values are joined as they are, without URL encoding, and a null value
            // becomes empty. For example, cmd mapped to x and k mapped to null give cmd=x&k=& in
            // map order before the trailing & is removed.
            buffer.append(key).append('=').append(value == null ? "" : entry.getValue().toString()).append("&");
        }
        // Removes the trailing &; because of the fixed fields, the buffer is never empty here.
        if (buffer.length() > 1) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    public final String buildEncodedQuery(boolean paramBoolean) {
        String query = buildQuery(paramBoolean);
        // the token is masked before logging
        LogUtils.logDebug("URLParam", query.replaceAll("token=[^&]*", "token=***"));
        return Base64.encode(query);
    }


    /**
     * build, buildUrl and getUrl all return the same Base64 text as buildEncodedQuery.
     */
    public final String build(boolean includeToken) {
        return buildEncodedQuery(includeToken);
    }

    public final String buildUrl(boolean includeToken) {
        return buildEncodedQuery(includeToken);
    }

    public final String getUrl(boolean includeToken) {
        return buildEncodedQuery(includeToken);
    }

    public final void put(String key, String value) {
        params.put(key, value);
    }

    public final void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Takes the value before the key, unlike the String overload.
     */
    public final void addParam(long value, String key) {
        putLong(value, key);
    }

    public final void addLongParam(long value, String key) {
        putLong(value, key);
    }

    public final void putInt(String s, int i) {
        params.put(s, Integer.valueOf(i));
    }

    public final void putLong(long l, String s) {
        params.put(s, Long.valueOf(l));
    }

    public final void putString(String s, String s1) {
        params.put(s, s1);
    }

    public URLParam() {
    }

    public URLParam(String cmd) {
        params.put("cmd", cmd);
    }

    @Override
    public final String toString() {
        return buildQuery(true);
    }

}
