package com.obtalin.model;

public class FindInfo {
    public String imageUrl;
    public String title;
    public String subtitle;
    public String keyword;
    public boolean selected;

    /**
     * Defaults to 1 until a caller sets another type.
     */
    public int type = 1;
}
