/*
 * Tracks page loads for a WebViewFragment and drives its loading and error views. A started load
 * shows the spinner and hides the error, a finished load hides the spinner, and an error swaps the
 * spinner for the error view. Every link the page follows goes to the fragment's handleUrl instead
 * of being loaded by the WebView. It also owns retryCount and the PageRetryTask that advances it.
 */
package com.obtalin.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.utils.LogUtils;
import com.utils.WebUtils;

public final class WebPageClient extends WebViewClient
{
    public int retryCount = 0;
    public final WebViewFragment fragment;
    public final PageRetryTask retryTask = new PageRetryTask(this);

    public WebPageClient(WebViewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Walks the page's meta tags from last to first. For each og:image tag, it passes the
        // description meta content and the image URL to window.local_obj.showSource.
        view.loadUrl("javascript:" +
                "for(var idx=document.getElementsByTagName('meta').length-1;idx >= 0;idx--){var ele = document.getElementsByTagName('meta')[idx];if(ele.getAttribute('property') == 'og:image'){window.local_obj.showSource(document.getElementsByName(\"description\")[0].attributes[\"content\"].value, ele.attributes[\"content\"].value);}}"
        );
        super.onPageFinished(view, url);
        fragment.loadingView.setVisibility(View.GONE);
        // Resetting the count before posting gives the retry task a fresh run of five 500 ms steps
        // for each finished page.
        retryCount = 0;
        fragment.webView.postDelayed(retryTask, 500);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // 访问过程中 显示加载等待，隐藏错误画面
        fragment.errorView.setVisibility(View.GONE);
        fragment.loadingView.setVisibility(View.VISIBLE);
        // the query carries the login token, keep it out of the log
        String logUrl = url;
        int queryStart = url != null ? url.indexOf('?') : -1;
        if (queryStart >= 0) {
            logUrl = url.substring(0, queryStart);
        }
        LogUtils.logDebug("WebViewFragment", "onPageStarted => url:%s", logUrl);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.loadingView.setVisibility(View.GONE);

        fragment.errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Fragment frag = this.fragment;
        String url = error.getUrl();
        if (url != null && WebUtils.isAppUrl(url)) {
            handler.proceed();
            return;
        }
        WebUtils.showSslErrorDialog(frag.getActivity(), handler);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.logDebug("WebViewFragment", "url:%s", url);
        fragment.handleUrl(view, url);
        // Returning true stops the WebView from navigating by itself; handleUrl decides instead,
        // and it loads http links explicitly.
        return true;
    }

}
