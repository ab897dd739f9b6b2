/*
 * Finds link-like text in messages. When WebUtils recognises it as an app URL, it is rendered as a
 * colored clickable span that UrlClickListener opens; any other link stays plain text.
 */
package app.alravex.utils;

import android.graphics.Color;
import android.graphics.Paint;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.ClickableUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.utils.WebUtils;

public class UrlSpanDecoder implements ISpanDecoder {
    public static final String[] schemes = {"http", "alravex"};

    @Override
    public final boolean matches(String str) {
        // Only prefixes are checked, so any token starting with one of schemes is claimed,
        // including https links because they start with http.
        for(String scheme : schemes) {
            if(str.startsWith(scheme))
                return true;
        }
        return false;
    }

    @Override
    public final String getPattern() {
        // A scheme followed by ://, one or more dotted host labels ending in a top-level part of
        // two or more letters, an optional port, then a lazy tail that stops before any character
        // that could continue a URL.
        return "((http|https|deepvoice):\\/\\/)([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}(:[0-9]+)?[.\\/=\\?%\\-&_~`\\':+!]*([^\\\"\\\"])*?(?![\\/=\\?%#\\-&_~`\\':+!A-Za-z0-9.])";
    }

    @Override
    public final void decorate(Paint.FontMetricsInt fontMetrics, SimplifySpanBuilder builder, String str, Object extra) {
        if(WebUtils.isAppUrl(str)) {
            TextUnit unit = new TextUnit(str);
            unit.textColor = Color.parseColor("#f73f80");
            unit.gravity = 2;
            unit.clickableUnit = new ClickableUnit(new UrlClickListener());
            builder.append(unit);
        } else {
            builder.appendText(str);
        }
    }
}
