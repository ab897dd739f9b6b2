/*
 * Request parameters made of an optional command name, which appears in response logs, and a map
 * of string fields created on the first putString call. A repeated key replaces the earlier value,
 * and the map is left null until a field is added.
 */
package app.alravex.http.core;

import android.text.TextUtils;

import java.util.HashMap;

public class RequestParams {
    public String cmd;
    public HashMap<String, StringContent> fields;

    public final void putString(String key, String value) {
        if (fields == null) {
            fields = new HashMap<>();
        }
        fields.put(key,new StringContent(value));
    }

    /**
     * Wraps a single string field value, which may be null.
     */
    public static class StringContent {
        public final String value;
        public StringContent(String value) {
            this.value = value;
            TextUtils.isEmpty(null);
        }
    }

    public static class FileContent {
    }

    public static class StringBodyContent {
    }

}
