/*
 * Hashes the UTF-8 bytes of text with MD5; md5Hex and toFileName return exactly what md5String
 * does, so a URL's marker-file name is its MD5 hex.
 */
package com.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class Utils {

    public static String md5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The mask keeps each byte unsigned, so -1 prints as ff; 16 digest bytes give the
                // 32 digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null text also fails inside the try and comes out as this IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String md5Hex(String text) {
        return md5String(text);
    }

    /** The name of the marker file that records a finished download of url. */
    public static String toFileName(String url) {
        return md5String(url);
    }
}
