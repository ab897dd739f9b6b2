/*
 * Click handler for link spans that opens the tapped URL through IntentHelper.openWebView, passing
 * an empty string as the first argument.
 */
package app.alravex.utils;

import android.widget.TextView;

import com.obtalin.component.simplifyspan.other.OnClickableSpanListener;
import com.obtalin.util.IntentHelper;

public final class UrlClickListener implements OnClickableSpanListener {
    @Override
    public final void onClick(TextView textView, String url) {
        IntentHelper.openWebView("", url);
    }
}
