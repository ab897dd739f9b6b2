/*
 * Replace decoder that shows a fixed replacement text for any message containing one of the given
 * suffixes, such as the image or audio extensions listed here.
 */
package app.alravex.utils;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;

public class SuffixReplaceDecoder implements IReplaceSpanDecoder {
    public static final String[] IMAGE_SUFFIXES = {".jpg", ".png", ".gif", ".jpeg", ".webp"};
    public static final String[] AUDIO_SUFFIXES = {".amr", ".aac"};

    public final String[] suffixes;
    public final String replacement;

    public SuffixReplaceDecoder(String[] suffixes, String replacement) {
        this.suffixes = suffixes;
        this.replacement = replacement;
    }

    @Override
    public final boolean matches(String str) {
        for(String suffix : suffixes) {
            // Uses contains rather than endsWith, so a suffix anywhere counts; for example,
            // a.png?x=1 matches .png.
            if(str.contains(suffix))
                return true;
        }
        return false;
    }

    @Override
    public final void apply(SimplifySpanBuilder builder) {
        // Appends the replacement with an empty units array, so it gets no special styling.
        BaseSpecialUnit[] units = new BaseSpecialUnit[0];
        builder.appendText(replacement, units);
    }
}
