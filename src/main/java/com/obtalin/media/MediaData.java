/*
 * Pooled holder of a byte array, the count of valid bytes in it, and extra values.
 */
package com.obtalin.media;

public class MediaData {
    public byte[] data;
    public int length;
    public Object[] extras;
}
