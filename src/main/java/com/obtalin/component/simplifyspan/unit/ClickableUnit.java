/*
 * Carries a listener plus flags for the tap highlight and the underline, and passes no text of its
 * own to the base unit.
 */
package com.obtalin.component.simplifyspan.unit;

import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;

/**
 * A range of the text that reacts to taps. active shows the tap highlight while pressed.
 */
public class ClickableUnit extends BaseSpecialUnit {
    public final OnClickableSpanListener listener;
    public boolean active;
    public boolean underlineText;

    public ClickableUnit(OnClickableSpanListener listener) {
        // The text is null here, and the listener is fixed at construction.
        super(null);
        this.listener = listener;
    }

    public ClickableUnit setUnderlineText(boolean underline) {
        underlineText = underline;
        return this;
    }
}
