/*
 * The single method fits a lambda, and its TextView argument tells apart taps that come from
 * different views.
 */
package com.obtalin.component.simplifyspan.other;

import android.widget.TextView;

/** Told when a clickable part of a built text is tapped, with that part's text. */
public interface OnClickableSpanListener {
    void onClick(TextView textView, String text);
}
