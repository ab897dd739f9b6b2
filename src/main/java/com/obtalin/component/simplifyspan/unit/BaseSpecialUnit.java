/*
 * Holds the fields that every unit shares and maps gravity to a 0..1 ratio, which the image spans
 * use to place themselves in the line.
 */
package com.obtalin.component.simplifyspan.unit;

/**
 * A piece of a built text. text is what it occupies in the content, startPositions where it
 * occurs; gravity places it vertically in its line (1 top, 2 center, 3 bottom).
 */
public class BaseSpecialUnit {
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_BOTTOM = 3;

    public String text;
    public int[] startPositions;
    /**
     * Bottom by default; setSpanGravity returns the unit so calls can be chained.
     */
    public int gravity = GRAVITY_BOTTOM;
    /** Set when the unit lies inside a clickable range, so a tap on it counts for that range. */
    public boolean clickable;

    public BaseSpecialUnit(String text) {
        this.text = text;
    }

    public BaseSpecialUnit setSpanGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Where the unit sits between line top (0) and bottom (1). */
    public float alignRatio() {
        // Top (1) gives 0, center (2) gives 0.5 and bottom (3) gives 1; any other value falls
        // outside 0..1.
        return (gravity - GRAVITY_TOP) / 2f;
    }
}
