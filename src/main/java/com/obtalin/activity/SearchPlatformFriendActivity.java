/*
 * Shows the user's friends from a third-party platform by loading a web page in a WebView, with
 * the session token appended to the page address. A nested WebViewClient shows a loading indicator
 * while pages load. It also keeps every link navigation inside the same WebView and hands SSL
 * errors to a shared dialog. The activity registers with EventBus in initContent and unregisters
 * in releaseData.
 */
package com.obtalin.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.event.ClientEvent;
import com.obtalin.util.ScoreAndStrings;
import com.utils.LogUtils;
import com.utils.WebUtils;

import de.greenrobot.event.EventBus;

/**
 * 查看第三方平台好友
 */
public class SearchPlatformFriendActivity extends BaseActivity {
    /**
     * The tips layout is filled with an icon and no-friend text and its action text is hidden; its
     * own visibility is not changed in this class.
     */
    public View tipsLayout ;
    public View loadingView ;
    public WebView webView ;
    /**
     * Created with the activity, so the client exists before initContent attaches it.
     */
    public final PlatformWebViewClient webViewClient = new PlatformWebViewClient();

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_platform_friend);
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.rc_friend);
        tipsLayout = findViewById(R.id.tips_layout) ;
        loadingView = findViewById(R.id.loading) ;
        TextView textView = (TextView) tipsLayout.findViewById(R.id.tips_info_tv) ;
        textView.setCompoundDrawablesWithIntrinsicBounds(null
                ,getResources().getDrawable(R.drawable.icon_happy_dv)
                ,null ,null);
        textView.setText(R.string.tips_no_plat_friend);
        textView = (TextView) tipsLayout.findViewById(R.id.tips_action_tv);
        textView.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.mWebView) ;
        WebSettings settings = webView.getSettings() ;
        // JavaScript, zoom and wide-viewport overview settings are all enabled before the first
        // load.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        // The token from AppData is concatenated onto the query string as given.
        String url = ScoreAndStrings.concat("https://www.karaoke.example/app/follow/?os=android&token=",
                AppData.instance.tokenInfo.token);
        webView.loadUrl(url);
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty handler; greenrobot EventBus 2 rejects register calls on a subscriber that has no
     * onEvent method.
     */
    public void onEventMainThread(ClientEvent event) {}

    private final class PlatformWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Whether to proceed or cancel is left to the dialog that WebUtils builds with this
            // handler.
            WebUtils.showSslErrorDialog(SearchPlatformFriendActivity.this, handler);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebug("SearchPlatformFriendActivity", "url:%s", url);
            // Loads every link in this WebView and returns true, so no URL is handed to another
            // app.
            view.loadUrl(url);
            return true;
        }
    }
}
