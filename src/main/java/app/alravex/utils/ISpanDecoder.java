/*
 * Token decorator: getPattern supplies a regex fragment for finding tokens, matches claims a found
 * token, and decorate appends that token's rendering to the builder.
 */
package app.alravex.utils;

import android.graphics.Paint;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;

public interface ISpanDecoder {
    boolean matches(String str);
    String getPattern();
    void decorate(Paint.FontMetricsInt fontMetrics, SimplifySpanBuilder builder, String str, Object extra);
}
