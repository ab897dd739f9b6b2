/*
 * Thin wrapper over android.util.Base64 that fixes the charset to UTF-8 and the flags.
 * encodeString and decodeString only forward to encode and decode.
 */
package com.base64;

import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (one line, with padding) of UTF-8 text, as the API query and the stored fields
 * use it.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out the line breaks that the DEFAULT flag inserts every 76 characters.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeString(String text) {
        return encode(text);
    }

    /** The text encoded in base64, or "" when it is not valid Base64. */
    public static String decode(String base64) {
        try {
            // Bytes that are valid Base64 but not valid UTF-8 do not throw here. String replaces
            // them with the replacement character.
            return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public static String decodeString(String base64) {
        return decode(base64);
    }
}
