package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.obtalin.activity.RechargeActivity;
import com.obtalin.url.URLConst;
import com.obtalin.util.IntentHelper;

/**
 * App links: "alravex://alravex.app/..." and the shop scheme of the recharge link open screens of
 * the app; pages on the app's own web hosts (alravex.app, the configured server) get the user's
 * token.
 */
public class WebUtils {
    private static final String APP_SCHEME = "alravex";
    private static final String SHOP_SCHEME = "sampleapp";
    private static final String APP_HOST = "alravex.app";

    /** Runs a page's bridge call on the UI thread, and only while the page shown is one of the app's own. */
    public static void runOnAppPage(final WebView view, final Runnable action) {
        if (view == null) return;
        view.post(new Runnable() {
            @Override
            public void run() {
                String current = view.getUrl();
                if (current != null && isAppUrl(current)) {
                    action.run();
                }
            }
        });
    }

    public static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return APP_SCHEME.equalsIgnoreCase(uri.getScheme())
                || (host != null && (host.equalsIgnoreCase(APP_HOST) || host.toLowerCase().endsWith("." + APP_HOST)
                || host.equalsIgnoreCase(URLConst.host())));
    }

    /**
     * Opens the screen an app link names (/purchase, /profile?uid=, /chat?uid=&nick=); returns
     * false when uri is not such a link.
     */
    public static boolean handleDeepLink(Uri uri, Activity activity) {
        if (uri == null || activity == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!APP_SCHEME.equalsIgnoreCase(scheme) && !SHOP_SCHEME.equalsIgnoreCase(scheme)) {
            return false;
        }
        String action = uri.getLastPathSegment();
        if ("purchase".equals(action)) {
            activity.startActivity(new Intent(activity, RechargeActivity.class));
            return true;
        }
        int uid = parseInt(uri.getQueryParameter("uid"));
        if ("profile".equals(action) && uid > 0) {
            IntentHelper.startUserInfoActivity(uid, "");
            return true;
        }
        if ("chat".equals(action) && uid > 0) {
            IntentHelper.startChatActivity(uid, uri.getQueryParameter("nick"));
            return true;
        }
        LogUtils.logWarn("WebUtils", "unknown app link:%s", uri);
        return false;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void openWebPage(String title, String url) {
        IntentHelper.openWebView(title, url);
    }

    /** Asks whether to open a page whose certificate failed; only "OK" lets it load. */
    public static void showSslErrorDialog(Activity activity, final SslErrorHandler handler) {
        new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> handler.proceed())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> handler.cancel())
                .setOnCancelListener(dialog -> handler.cancel())
                .show();
    }
}
