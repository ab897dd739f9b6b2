/*
 * The setters return this, so a unit can be built in one chained expression. style and the
 * ClickableUnit are stored as given.
 */
package com.obtalin.component.simplifyspan.unit;

/** Text with an optional color (0 keeps the view's), Typeface style and click. */
public class TextUnit extends BaseSpecialUnit {
    public int textColor;
    public int style;
    public ClickableUnit clickableUnit;

    public TextUnit(String text) {
        super(text);
    }

    public TextUnit setTextColor(int color) {
        textColor = color;
        return this;
    }

    public TextUnit setClickableUnit(ClickableUnit unit) {
        clickableUnit = unit;
        return this;
    }
}
