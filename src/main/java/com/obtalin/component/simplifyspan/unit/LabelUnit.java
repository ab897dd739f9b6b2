/*
 * Adds no fields or behavior to the base unit beyond its own type.
 */
package com.obtalin.component.simplifyspan.unit;

/** Text drawn inside a rounded frame in the text's color. */
public class LabelUnit extends BaseSpecialUnit {
    public LabelUnit(String text) {
        super(text);
    }
}
