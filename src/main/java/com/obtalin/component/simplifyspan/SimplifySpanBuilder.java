/*
 * Collects text in a buffer and records, for each unit, the start offsets where its text lies.
 * appendText finds every occurrence of each unit's text inside the appended string. append adds a
 * unit's own text and, for a clickable text unit, records its range in clickableRanges. build
 * walks unitList and creates one span per occurrence according to the unit's type, then adds click
 * spans from clickableRanges. It also sets the TextView up for link clicks whenever any click span
 * exists.
 */
package com.obtalin.component.simplifyspan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.ImageUnit;
import com.obtalin.component.simplifyspan.unit.LabelUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a styled text for one TextView from plain text and units (colored or clickable text,
 * images, images from urls, labels). Units are read at build time, so they may still be changed
 * after append.
 */
public class SimplifySpanBuilder {
    public final StringBuilder content = new StringBuilder();
    public final List<BaseSpecialUnit> unitList = new ArrayList<>();
    /**
     * Ranges recorded by append. A unit found here gets its click span from this map, not from the
     * per-occurrence loop in build, so that text is clickable once. The linked map keeps insertion
     * order.
     */
    public final Map<ClickableUnit, UnitRange> clickableRanges = new LinkedHashMap<>();
    private final Context context;
    private final TextView textView;

    public SimplifySpanBuilder(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /** Appends plain text; units whose text occurs in it are applied at each occurrence. */
    public SimplifySpanBuilder appendText(String text, BaseSpecialUnit... units) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        // Offsets found in text are shifted by base so they index the whole content.
        int base = content.length();
        content.append(text);
        for (BaseSpecialUnit unit : units) {
            if (TextUtils.isEmpty(unit.text)) {
                continue;
            }
            List<Integer> found = new ArrayList<>();
            // The search resumes after each match, so overlapping matches are skipped: "aa" in
            // "aaa" is found only at 0.
            for (int i = text.indexOf(unit.text); i >= 0; i = text.indexOf(unit.text, i + unit.text.length())) {
                found.add(base + i);
            }
            // startPositions is replaced, not merged, so a unit keeps only its latest offsets. A
            // unit with no match gets an empty array and produces no span.
            unit.startPositions = new int[found.size()];
            for (int i = 0; i < found.size(); i++) {
                unit.startPositions[i] = found.get(i);
            }
            unitList.add(unit);
        }
        return this;
    }

    /** Appends a unit's text and applies the unit to it. */
    public SimplifySpanBuilder append(BaseSpecialUnit unit) {
        if (TextUtils.isEmpty(unit.text)) {
            return this;
        }
        int start = content.length();
        // An appended unit covers exactly the text just added, at one position.
        unit.startPositions = new int[]{start};
        content.append(unit.text);
        unitList.add(unit);
        if (unit instanceof TextUnit && ((TextUnit) unit).clickableUnit != null) {
            ClickableUnit clickable = ((TextUnit) unit).clickableUnit;
            // The clickable unit takes the appended text, which its listener receives on click.
            clickable.text = unit.text;
            UnitRange range = new UnitRange();
            range.start = start;
            range.length = unit.text.length();
            clickableRanges.put(clickable, range);
        }
        return this;
    }

    public SpannableStringBuilder build() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        boolean highlight = false;
        boolean clickable = !clickableRanges.isEmpty();
        for (BaseSpecialUnit unit : unitList) {
            if (unit.startPositions == null || TextUtils.isEmpty(unit.text)) {
                continue;
            }
            for (int start : unit.startPositions) {
                int end = start + unit.text.length();
                if (unit instanceof TextUnit) {
                    TextUnit textUnit = (TextUnit) unit;
                    // 0 means no color was set, so a fully transparent color is never applied.
                    if (textUnit.textColor != 0) {
                        ssb.setSpan(new ForegroundColorSpan(textUnit.textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (textUnit.style != Typeface.NORMAL) {
                        ssb.setSpan(new StyleSpan(textUnit.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Skipped when append already recorded this clickable unit; the loop below
                    // adds its span instead.
                    if (textUnit.clickableUnit != null && !clickableRanges.containsKey(textUnit.clickableUnit)) {
                        textUnit.clickableUnit.text = unit.text;
                        ssb.setSpan(new UnitClickSpan(textUnit.clickableUnit), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // If any clickable unit is active, the TextView's default highlight stays
                        // visible when pressed.
                        highlight |= textUnit.clickableUnit.active;
                        clickable = true;
                    }
                } else if (unit instanceof UrlImageUnit) {
                    // UrlImageUnit is tested before ImageUnit, so the url branch wins if a unit is
                    // an instance of both.
                    ssb.setSpan(new UrlImageSpan(context, textView, (UrlImageUnit) unit), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (unit instanceof ImageUnit) {
                    ssb.setSpan(new UnitImageSpan((ImageUnit) unit), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (unit instanceof LabelUnit) {
                    ssb.setSpan(new LabelSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        for (Map.Entry<ClickableUnit, UnitRange> entry : clickableRanges.entrySet()) {
            UnitRange range = entry.getValue();
            ssb.setSpan(new UnitClickSpan(entry.getKey()), range.start, range.start + range.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            highlight |= entry.getKey().active;
        }
        // Without LinkMovementMethod click spans receive no touches; the highlight is made
        // transparent unless some unit is active.
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            if (!highlight) {
                textView.setHighlightColor(Color.TRANSPARENT);
            }
        }
        return ssb;
    }

    /** Where a clickable unit lies in the content. */
    public static class UnitRange {
        public int start;
        public int length;
    }

    /**
     * Forwards a click to the unit's listener together with the unit's text.
     */
    private static final class UnitClickSpan extends ClickableSpan {
        private final ClickableUnit unit;

        UnitClickSpan(ClickableUnit unit) {
            this.unit = unit;
        }

        @Override
        public void onClick(View widget) {
            if (unit.listener != null) {
                unit.listener.onClick((TextView) widget, unit.text);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the colors the text units set; only the underline is this span's.
            ds.setUnderlineText(unit.underlineText);
        }
    }
}
