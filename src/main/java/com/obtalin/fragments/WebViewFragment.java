/*
 * Shows a web page in a centered dialog and lets the page's scripts call back into the app.
 * onCreateView reads the "url" argument and passes it to handleUrl first. If that returns true,
 * the dialog dismisses itself. Otherwise it configures the WebView, registers a WebInvoke object
 * under the name "invoke", adds query parameters and loads the page. Scripts can then call
 * startPlugin or stopPlugin, which serialize their arguments and send them through
 * KtvProtoController. onDestroyView hides the WebView and destroys it later.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.beans.gson.PluginInfo;
import com.obtalin.util.HttpUtil;
import com.utils.GsonTools;
import com.utils.WebUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends NormalDialogFragment implements View.OnClickListener {

    public interface OnDismissListener {

    }

    /**
     * These views are assigned only in onCreateView after handleUrl returns false, so they stay
     * null when the dialog dismisses early.
     */
    public View loadingView;
    public View errorView;
    public WebView webView;
    /**
     * Built with this fragment as its argument and registered as the WebViewClient in
     * onCreateView.
     */
    public final WebPageClient pageClient = new WebPageClient(this);

    @Override
    public int getWindowAnimation() {
        return R.style.CenterInOutAnimation;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null root means the root layout params from the XML are not applied
        // against a parent.
        View layView = inflater.inflate(R.layout.fragment_web_view, null);
        layView.findViewById(R.id.close).setOnClickListener(this);
        webView = layView.findViewById(R.id.webView);
        Bundle arguments = getArguments();
        String url = arguments.getString("url");
        // A true result means the URL was null or handed to something outside this dialog. The
        // dialog closes at once, but a view must still be returned.
        if ( handleUrl(webView, url)) {
            dismissAllowingStateLoss();
            return layView;
        }
        loadingView = layView.findViewById(R.id.loading);
        errorView = layView.findViewById(R.id.box_err);
        WebInvoke webInvoker = new WebInvoke();
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // 这个方法设置是否允许WebView使用ContentProvider
        webSettings.setAllowContentAccess(true);
        // 设备与应用程序UA
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " ObtaLin/" + AppData.getInstance().versionInfo.versionName);
        webView.addJavascriptInterface(webInvoker, "invoke");
        webView.setWebViewClient(pageClient);
        // Only URLs accepted by WebUtils.isAppUrl get the token; every URL gets the ver parameter.
        if (WebUtils.isAppUrl(url)) {
            url = HttpUtil.appendParam(url, "token", AppData.getInstance().tokenInfo.token);
        }
        url = HttpUtil.appendParam(url, "ver", "1800696");
        webView.loadUrl(url);

        return layView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // webView is null only if onCreateView never ran for this fragment.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // 等缩放控件超时后再销毁WebView
            long delay = ViewConfiguration.getZoomControlsTimeout();
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.destroy();
                    } catch (Exception ignore) {
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismissAllowingStateLoss();
        }
    }

    public boolean handleUrl(WebView webView, String url) {
        if (url == null) return true;
        if (url.toLowerCase().indexOf("alravex://alravex.app/") == 0) {
            Uri uri = Uri.parse(url);
            WebUtils.handleDeepLink(uri, getActivity());
        } else if (url.startsWith("http")) {
            // The ".apk&" test also catches an apk path followed by further parameters, such as
            // "a.apk&x=1".
            if (url.endsWith(".apk") || url.contains(".apk&")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                webView.loadUrl(url);
            }

            return false;
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        return true;
    }

    /*
     * js调用prv接口
     */
    public class WebInvoke {
        /**
         * Page scripts reach these methods as invoke.methodName(...). Both pluginMsg overloads do
         * nothing.
         */
        @JavascriptInterface
        public void pluginMsg() {

        }

        @JavascriptInterface
        public void pluginMsg(String json) {

        }

        @JavascriptInterface
        public void startPlugin(int id, String name, String url) {
            // open web
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.id = id;
            pluginInfo.name = name;
            pluginInfo.url = url;
            // The payload is built before posting, so the Runnable only captures a final JSON
            // string of id, name and url.
            final String payload = GsonTools.gson.toJson(pluginInfo);
            WebUtils.runOnAppPage(webView, new Runnable() {
                @Override
                public void run() {
                    // startPlugin sends code 31 and stopPlugin sends code 32, each with the
                    // current time in milliseconds as the second argument.
                    KtvProtoController.getInstance().sendChatMessage(31, System.currentTimeMillis(),
                            payload);
                }
            });
        }

        @JavascriptInterface
        public void stopPlugin(int id) {
            // Produces a payload such as {"id":7} for the message sent below.
            JSONObject data = new JSONObject();
            try {
                data.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String payload = data.toString();
            WebUtils.runOnAppPage(webView, new Runnable() {
                @Override
                public void run() {
                    KtvProtoController.getInstance().sendChatMessage(32, System.currentTimeMillis(),
                            payload);
                }
            });
        }
    }

}
