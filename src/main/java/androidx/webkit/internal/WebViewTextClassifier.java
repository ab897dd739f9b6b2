/*
 * Turns off text classification for a single WebView by giving it the platform's no-op classifier.
 */
package androidx.webkit.internal;

import android.view.textclassifier.TextClassifier;
import android.webkit.WebView;

public final class WebViewTextClassifier {
    public static void disable(WebView wv) {
        // Replaces the view's text classifier with one that never classifies, so no text selection
        // suggestions appear.
        wv.setTextClassifier(TextClassifier.NO_OP);
    }
}
