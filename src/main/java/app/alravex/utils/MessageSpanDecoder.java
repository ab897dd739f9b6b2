/*
 * Renders chat message text into a styled SpannableStringBuilder. A Builder collects ISpanDecoders
 * and font metrics, then joins each decoder's pattern into one alternation regex. appendSpans
 * first lets a replace decoder swap in a whole replacement. Otherwise it walks the regex matches,
 * copies the plain text between them, and hands each match to the first decoder that accepts it.
 * render wraps this for a TextView and adds a line-height span built from the same font metrics.
 */
package app.alravex.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.customspan.CustomLineHeightSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageSpanDecoder {
    public Pattern pattern;
    public ArrayList<ISpanDecoder> spanDecoders;
    public ArrayList<IReplaceSpanDecoder> replaceDecoders;
    public Paint.FontMetricsInt fontMetrics;

    public MessageSpanDecoder() {
        throw null;
    }

    public MessageSpanDecoder(int i) {}

    public final SpannableStringBuilder render(TextView textView, String text, boolean applyToTextView) {
        SimplifySpanBuilder builder = new SimplifySpanBuilder(textView.getContext(), textView);
        // render passes no AtParams, so @-mentions come out as plain text; call appendSpans
        // directly to supply the users.
        appendSpans(builder, text, null);

        // One line-height span covers the whole text, tying line height to the same fontMetrics
        // that decoders such as FaceSpanDecoder use to size inline images.
        CustomLineHeightSpan lineHeightSpan = new CustomLineHeightSpan(fontMetrics);
        SpannableStringBuilder ssb = builder.build();
        ssb.setSpan(lineHeightSpan, 0, ssb.toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if(applyToTextView) {
            textView.setText(ssb);
        }
        return ssb;
    }

    public final void appendSpans(SimplifySpanBuilder builder, String text, AtSpanDecoder.AtParams extra) {
        // Replace decoders see the whole text, and the first one that matches ends processing, so
        // no token decoding happens for that message.
        if(replaceDecoders != null) {
            for(IReplaceSpanDecoder decoder : replaceDecoders) {
                if(decoder.matches(text)) {
                    decoder.apply(builder);
                    return;
                }
            }
        }

        Matcher matcher = pattern.matcher(text);
        int start = 0;
        int end;
        // Example: for the text hi [ok] there, the gap "hi " is appended as text, [ok] goes to the
        // decoder that claims it, and after the loop " there" is appended.
        while (matcher.find()) {
            end = matcher.start(0); // matched span start position
            if (start < end) {
                builder.appendText(text.substring(start, end));
            }
            start = matcher.end(0); // matched span end position

            String span = matcher.group(0);

            boolean matched = false;
            // Decoders are tried in list order, and the first whose matches returns true wins. A
            // token is claimed by its matches test, not by which alternation group found it.
            for(ISpanDecoder decoder : spanDecoders) {
                if(decoder.matches(span)) {
                    matched = true;
                    decoder.decorate(fontMetrics, builder, span, extra);
                    break;
                }
            }
            // Tokens that no decoder claims are kept verbatim, so no text is lost.
            if(!matched) {
                builder.appendText(span);
            }
        }
        end = text.length();
        if(start != end) {
            builder.appendText(text.substring(start));
        }
    }

    public static class Builder {
        public final Paint.FontMetricsInt fontMetrics;
        public final ArrayList<ISpanDecoder> spanDecoders;
        public ArrayList<IReplaceSpanDecoder> replaceDecoders;

        /**
         * Derives font metrics from an anti-aliased Paint at the given text size; build passes
         * these on for image sizing and line height.
         */
        public Builder(float textSize) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize);
            fontMetrics = paint.getFontMetricsInt();
            spanDecoders = new ArrayList<>();
        }

        public Builder(Paint.FontMetricsInt fontMetrics) {
            this.fontMetrics = fontMetrics;
            spanDecoders = new ArrayList<>();
        }

        public final MessageSpanDecoder build() {
            MessageSpanDecoder factory = new MessageSpanDecoder(0);
            // The list is assigned, not copied, so decoders added to the Builder after build are
            // tried by matches but never found by the already compiled pattern.
            factory.spanDecoders = spanDecoders;
            final StringBuilder sb = new StringBuilder();
            // Each pattern is wrapped in its own group and the groups are joined with a bar; for
            // example, patterns A and B give (A)|(B).
            int size = spanDecoders.size();
            for(int i = 0; i < size; ++i) {
                ISpanDecoder decoder = factory.spanDecoders.get(i);
                sb.append('(');
                sb.append(decoder.getPattern());
                sb.append(')');
                if(i != size-1) {
                    sb.append('|');
                }
            }
            factory.pattern = Pattern.compile(sb.toString());
            // replaceDecoders may be left null, in which case appendSpans skips the replace step.
            factory.replaceDecoders = replaceDecoders;
            factory.fontMetrics = fontMetrics;
            return factory;
        }
    }
}
