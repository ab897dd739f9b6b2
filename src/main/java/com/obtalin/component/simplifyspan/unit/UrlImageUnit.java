/*
 * The url and size are fixed at construction, while the flags stay mutable and are read by the
 * span when it builds its request and when it draws.
 */
package com.obtalin.component.simplifyspan.unit;

/**
 * An image loaded from url into the text. A width of 0 keeps the image's aspect ratio at the given
 * height. isCircle crops it round; marginRight leaves space after it; verticalAlign 1 puts its
 * bottom on the baseline; shownBefore loads a still image instead of replaying an animation.
 */
public class UrlImageUnit extends BaseSpecialUnit {
    public final String url;
    public final int width;
    public final int height;
    public boolean isCircle;
    public int marginRight;
    public int verticalAlign;
    public boolean shownBefore;

    public UrlImageUnit(String url, int width, int height) {
        // U+FFFC, the object replacement character, so the image takes exactly one character of
        // the text.
        super("\uFFFC");
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
