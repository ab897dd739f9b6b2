/*
 * Decoder that, when it matches, replaces the rendering of a whole message instead of decorating
 * tokens inside it.
 */
package app.alravex.utils;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;

public interface IReplaceSpanDecoder {
    boolean matches(String text);
    void apply(SimplifySpanBuilder builder);
}
