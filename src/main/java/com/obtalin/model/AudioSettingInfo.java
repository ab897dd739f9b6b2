/*
 * Setting with a title, a type and a duration in milliseconds, with checks for whether it exceeds
 * 1 or 10000.
 */
package com.obtalin.model;

public class AudioSettingInfo  {

    // 名称
    public String title;

    // 模式
    public int type;

    public long durationMs;

    public final boolean isAboveMinimum() {
        return durationMs > 1;
    }


    public final boolean isAboveLimit() {
        return durationMs > 10000;
    }

}
