/*
 * Passes title and url unchanged to IntentHelper.openWebView.
 */
package helper;

import com.obtalin.util.IntentHelper;

/**
 * Opens a page in the app's web view.
 */
public class UrlOpener {

    public static void open(String title, String url) {
        IntentHelper.openWebView(title, url);
    }
}
