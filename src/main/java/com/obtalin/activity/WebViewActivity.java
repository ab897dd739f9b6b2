/*
 * Shows one web page inside a WebView and links it to native features. The page calls Java through
 * three script bridges, and Java answers by loading javascript: URLs. initContent reads the page
 * and share addresses from the launching Intent, configures the WebView, adds session parameters
 * to app addresses and loads the page. Each navigation the page attempts goes through
 * handleUrlLoading, which either loads http links in place or hands other links to the system.
 * File inputs open a chooser whose result returns through onActivityResult into the stored
 * fileCallback, and DShare results flow back to the page through notifyShareResult.
 */
package com.obtalin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import app.alravex.share.DShare;
import app.alravex.share.OnShareListener;
import app.alravex.share.internal.WhereShare;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.WebActionDialogFragment;
import com.obtalin.url.URLParam;
import com.obtalin.util.HttpUtil;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UriUtil;
import com.obtalin.util.Util;
import com.utils.LogUtils;
import com.utils.WebUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements OnShareListener {
    public static final int DEFAULT_CODE = 0;
    /**
     * Request code that ties the chooser started in onShowFileChooser to onActivityResult; results
     * with any other code leave fileCallback untouched.
     */
    private static final int REQUEST_FILE_PICKER = 138;
    public WebView webView;
    public View errorBox;
    /**
     * Address taken unchanged from the launching Intent; the address actually loaded may carry
     * extra query parameters added in initContent.
     */
    public String url = "";
    /**
     * Address offered when sharing, derived from url in initContent; it always gets a share_uid
     * parameter and is not updated when the page navigates.
     */
    public String shareUrl = "";
    public View closeButton;
    public ImageView menuButton;
    /**
     * Read only in onResume here, so a change takes effect on the next resume.
     */
    public boolean titleVisible = true;
    public TextView titleView;
    /**
     * Chooser callback still waiting for an answer; set in onShowFileChooser, then answered and
     * cleared in onActivityResult.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Temporary photo file for the camera entry, stored with a "file:" prefix that
     * onActivityResult strips again before building a Uri.
     */
    public String cameraImagePath;

    /**
     * DShare reports here because shareWebContent registers this activity as listener; each
     * callback forwards to the page with result code -1 for failure, 0 for success and -2 for
     * cancel.
     */
    @Override
    public void onShareFailed(int platType, String msg) {
        LogUtils.logDebug("WebViewActivity", "onShareFailed");
        notifyShareResult(platType, -1, msg);
    }

    @Override
    public void onShareSuccess(int platType, String msg) {
        LogUtils.logDebug("WebViewActivity", "onShareSuccess");
        notifyShareResult(platType, 0, msg);
    }

    @Override
    public void onShareCanceled(int platType, String msg) {
        LogUtils.logDebug("WebViewActivity", "onShareCanceled");
        notifyShareResult(platType, -2, msg);
    }

    /**
     * Object exposed to page script as window.invoke. Script calls reach it on a WebView thread
     * rather than the main thread, so every method except toast wraps its work in a Runnable and
     * passes it to WebUtils.runOnAppPage with the activity's WebView.
     */
    public static class WebInvoke {
        /**
         * A WebInvoke passed in through the Intent bundle is bound to whatever activity it was
         * built with, which need not be this one.
         */
        public final WebViewActivity activity;

        public WebInvoke(WebViewActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void share(final String content) {
            // The JSON string is parsed in shareWebContent; the outcome returns to the page as an
            // onShareCallback call.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    activity.shareWebContent(content);
                }
            };
            WebUtils.runOnAppPage(activity.webView, r);
        }

        @JavascriptInterface
        public void toast(final String text) {
            // Runs directly on the bridge thread; unlike the other methods it does not go through
            // runOnAppPage.
            TipHelper.showText(text, Toast.LENGTH_LONG);
        }

        @JavascriptInterface
        public void close() {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Goes through the overridden finish, so the caller still receives RESULT_OK.
                    activity.finish();
                }
            };
            WebUtils.runOnAppPage(activity.webView, r);
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void shareWithUI(final String title, final String url) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // An empty url here makes showActionDialog fall back to shareUrl.
                    activity.showActionDialog(title, url);
                }
            };
            WebUtils.runOnAppPage(activity.webView, r);
        }

        /**
         * 分享给朋友
         */
        @JavascriptInterface
        public void shareToFriend(final String text, final String url) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    activity.shareToContacts(text, url);
                }
            };
            WebUtils.runOnAppPage(activity.webView, r);
        }

        /**
         * 显示用户个人信息
         */
        @JavascriptInterface
        public void showProfile(String userId) {
            ShowProfileTask r = new ShowProfileTask(userId);
            WebUtils.runOnAppPage(activity.webView, r);
        }

        @JavascriptInterface
        public void goToPrepaid() {
            if (activity != null) {
                WebUtils.runOnAppPage(activity.webView, new GoToPrepaidTask());
            }
        }

        /**
         * 聊天消息
         */
        @JavascriptInterface
        public void chatWith(String userId, String message) {
            ChatWithTask r = new ChatWithTask(userId, message);
            WebUtils.runOnAppPage(activity.webView, r);
        }
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK, whether from the close bridge, JudgeBridge or an early
        // exit in initContent; no other result code is set in this class.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public boolean handleBackPressed() {
        // Consumes the back press by stepping back in page history; returns false only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_view);
        menuButton = findViewById(R.id.action_menu);
        titleView = findViewById(R.id.action_title);
        errorBox = findViewById(R.id.box_err);

        final Intent intent = getIntent();
        intent.getBooleanExtra("ACTION_SHOW_LOADING", true);

        // url may be null; with filtering on, handleUrlLoading returns true for null and the
        // activity closes at once.
        url = intent.getStringExtra("ACTION_WEBVIEW_URL");
        shareUrl = url;
        webView = findViewById(R.id.webView);
        // With filtering on, the default, the starting address first goes through handleUrlLoading
        // as the main page: deep links, .apk files, target=browser links and non-http addresses
        // are handed off and the activity finishes without configuring the WebView.
        boolean filter = intent.getBooleanExtra("ACTION_WEBVIEW_FILTER", true);
        if (filter && handleUrlLoading(webView, url, true)) {
            finish();
            enableBackCallback();
            return;
        }

        // When the page address carries its own share_url parameter, its decoded value becomes
        // shareUrl; otherwise the page address is shared with its token, os and uuid parameters
        // removed.
        if (url.indexOf("share_url=") >= 0) {
            String urlTemp = Uri.parse(url).getQueryParameter("share_url");
            // An empty share_url value leaves shareUrl as the full page address, with no
            // parameters removed.
            if (!Util.isEmptyString(urlTemp)) {
                try {
                    // A failed decode is ignored and the query value is kept as returned by
                    // getQueryParameter.
                    urlTemp = URLDecoder.decode(urlTemp, "UTF-8");
                } catch (Exception e) {
                    // ignore
                }
                shareUrl = urlTemp;
            }
        } else {
            shareUrl = HttpUtil.removeParam(shareUrl, "token");
            shareUrl = HttpUtil.removeParam(shareUrl, "os");
            shareUrl = HttpUtil.removeParam(shareUrl, "uuid");
        }
        // share_uid is appended in both cases, using the uid in AppData.instance.tokenInfo.
        shareUrl = HttpUtil.appendParam(shareUrl, "share_uid", AppData.instance.tokenInfo.uid + "");
        String title = intent.getStringExtra("ACTION_WEBVIEW_TITLE");
        titleView.setText(title);

        closeButton = findViewById(R.id.action_close);
        closeButton.setOnClickListener(new CloseButtonListener(this));
        menuButton.setOnClickListener(menuClickListener);

        // A caller may supply its own WebInvoke under ACTION_WEBVIEW_BUNDLE_JSOBJECT; without one,
        // a default bridge bound to this activity is used.
        Bundle bundle = intent.getBundleExtra("ACTION_WEBVIEW_BUNDLE");
        WebInvoke invoke = null;
        if (bundle != null) {
            invoke = (WebInvoke) bundle.get("ACTION_WEBVIEW_BUNDLE_JSOBJECT");
        }
        if (invoke == null) {
            invoke = new WebInvoke(this);
        }

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // The app name and version are appended to the existing user agent, so the WebView's
        // default agent text stays in front.
        String webUA = settings.getUserAgentString();
        settings.setUserAgentString(webUA + " ObtaLin/" + AppData.instance.versionInfo.versionName);
        // Script reaches these objects as window.invoke, window.local_obj and window.judge; the
        // script run in onPageFinished calls local_obj.
        webView.addJavascriptInterface(invoke, "invoke");
        webView.addJavascriptInterface(new LocalObjBridge(), "local_obj");
        webView.addJavascriptInterface(new JudgeBridge(), "judge");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyWebChromeClient(this));
        String loadUrl = url;
        // Only app addresses over http get session parameters: token, os, ver and uuid are removed
        // first, then the query string from URLParam.buildQuery(true) is added.
        if (!TextUtils.isEmpty(loadUrl) && HttpUtil.isHttpUrl(loadUrl) && WebUtils.isAppUrl(loadUrl)) {
            loadUrl = HttpUtil.removeParam(loadUrl, "token");
            loadUrl = HttpUtil.removeParam(loadUrl, "os");
            loadUrl = HttpUtil.removeParam(loadUrl, "ver");
            loadUrl = HttpUtil.removeParam(loadUrl, "uuid");
            StringBuilder sb = new StringBuilder(new URLParam().buildQuery(true));
            String hash = "";
            // The fragment is split off so the new parameters go before it; a '#' at position 0 is
            // not treated as a fragment.
            int hIdx = loadUrl.indexOf('#');
            if (hIdx > 0) {
                hash = loadUrl.substring(hIdx);
                loadUrl = loadUrl.substring(0, hIdx);
            }
            if (loadUrl.indexOf('?') > 0) {
                char c1 = loadUrl.charAt(loadUrl.length() - 1);
                if (c1 != '?' && c1 != '&') {
                    sb.insert(0, '&');
                }
            } else {
                sb.insert(0, '?');
            }
            sb.insert(0, loadUrl).append(hash);
            loadUrl = sb.toString();
        }
        webView.loadUrl(loadUrl);
        LogUtils.logDebug("WebViewActivity", "LoadURL : " + loadUrl);
        enableBackCallback();
    }

    /**
     * Exposed to script as window.local_obj and called by the meta-tag script in onPageFinished
     * with the description and og:image content.
     */
    public final class LocalObjBridge {
        @JavascriptInterface
        public void showSource(final String description, final String url) {
            // The page description and og:image are reported here but not used.
        }
    }

    /**
     * Exposed to script as window.judge. A type of 1 closes the activity; every type, 1 included,
     * is then posted on the EventBus as a ShowEvent with code 2078 and that type.
     */
    public final class JudgeBridge {
        @JavascriptInterface
        public void change(final int type) {
            WebUtils.runOnAppPage(webView, new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        finish();
                    }
                    EventBus.getDefault().post(new ShowEvent(2078, type));
                }
            });
        }
    }

    @Override
    public void releaseData() {
        // Hides the WebView at once but destroys it only after the system zoom-controls timeout,
        // posted on the view itself; any exception thrown by destroy is swallowed.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            long delay = ViewConfiguration.getZoomControlsTimeout();
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.destroy();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }, delay);
        }
    }

    /**
     * Sends all page navigation through handleUrlLoading and shows or hides errorBox as loads fail
     * or start.
     */
    public final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView webView, String s) {
            LogUtils.logDebug("WebViewActivity", "Finish------------->");
            // The script walks the meta tags from last to first and, for each og:image tag, passes
            // the description meta content and the image address to local_obj.showSource.
            webView.loadUrl("javascript:for(var idx=document.getElementsByTagName('meta').length-1;idx >= 0;idx--){var ele = document.getElementsByTagName('meta')[idx];if(ele.getAttribute('property') == 'og:image'){window.local_obj.showSource(document.getElementsByName(\"description\")[0].attributes[\"content\"].value, ele.attributes[\"content\"].value);}}");
            super.onPageFinished(webView, s);
            // The page title replaces the title from the Intent only when it is non-empty.
            if (!Util.isEmptyString(webView.getTitle())) {
                titleView.setText(webView.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load hides the error view, so an earlier failure does not stay shown.
            errorBox.setVisibility(View.GONE);
            LogUtils.logDebug("WebViewActivity", "onPageStarted => url:%s", url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.logDebug("WebViewActivity", error.getUrl() + "    --------->");
            // SSL errors on app addresses proceed without asking; for any other address the
            // handler is passed to WebUtils.showSslErrorDialog.
            if (error.getUrl() != null && WebUtils.isAppUrl(error.getUrl())) {
                handler.proceed();
            } else {
                WebUtils.showSslErrorDialog(WebViewActivity.this, handler);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // errorBox stays visible until the next onPageStarted hides it.
            errorBox.setVisibility(View.VISIBLE);
            LogUtils.logDebug("WebViewActivity", errorCode + "  " + description + "   " + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebug("WebViewActivity", "url:%s", url);
            // Always returns true, so the WebView never navigates on its own; handleUrlLoading
            // reloads http links with loadUrl or sends the rest to the system, and its return
            // value is ignored here.
            handleUrlLoading(view, url, false);
            return true;
        }
    };

    /**
     * Replaces the page's alert and confirm boxes with the app's AlertDialog and serves file
     * inputs through a system chooser.
     */
    public class MyWebChromeClient extends WebChromeClient {
        public final WebViewActivity activity;
        /**
         * The click listeners are created before the local dialog exists, so they refer to this
         * field; it is assigned right after show, and each later alert or confirm replaces it.
         */
        public AlertDialog dialog;

        public MyWebChromeClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            String title = activity.getString(R.string.title_tip);
            String yes = activity.getString(R.string.ok);
            View.OnClickListener yesListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.confirm();
                    dialog.dismissAllowingStateLoss();
                }
            };
            AlertDialog dialog = AlertDialog.newInstance(title, message, yes, null, false);
            dialog.setListeners(yesListener, null);
            dialog.show(activity.getSupportFragmentManager(), "update");
            this.dialog = dialog;
            // Returning true tells the WebView the alert is handled here; the page's script stays
            // blocked until result.confirm runs from the button.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            String title = activity.getString(R.string.title_tip);
            String yes = activity.getString(R.string.ok);
            String no = activity.getString(R.string.cancel);
            View.OnClickListener yesListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    result.confirm();
                    dialog.dismissAllowingStateLoss();
                }
            };
            View.OnClickListener noListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel makes the page's confirm() return false, while the yes button makes
                    // it return true.
                    result.cancel();
                    dialog.dismissAllowingStateLoss();
                }
            };
            AlertDialog dialog = AlertDialog.newInstance(title, message, yes, no, false);
            dialog.setListeners(yesListener, noListener);
            dialog.show(activity.getSupportFragmentManager(), "update");
            this.dialog = dialog;
            return true;
        }

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            String[] permissions;
            // Below API 33, reading files needs READ_EXTERNAL_STORAGE; when it is missing, the
            // permission is requested with code 3 and the callback is answered with null at once,
            // so the page gets no file and has to open the chooser again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                if (PermissionUtils.isAnyPermissionMissing(WebViewActivity.this, permissions)) {
                    ActivityCompat.requestPermissions(WebViewActivity.this, permissions, 3);
                    filePathCallback.onReceiveValue(null);
                    return true;
                }
            }
            // Only one pending request is kept; a newer chooser replaces an older unanswered
            // callback.
            fileCallback = filePathCallback;
            Intent cameraIntent = null;
            permissions = new String[]{Manifest.permission.CAMERA};
            // The camera entry is offered only when CAMERA is already granted and some app can
            // take a picture; the permission is never requested here.
            if (!PermissionUtils.isAnyPermissionMissing(WebViewActivity.this, permissions)) {
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        // The file name is JPEG_, the timestamp, an underscore, a random part
                        // added by createTempFile and .jpg, created in the public Pictures
                        // directory.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + "_";
                        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        photoFile = File.createTempFile(
                                imageFileName,  /* prefix */
                                ".jpg",         /* suffix */
                                storageDir      /* directory */
                        );
                        cameraIntent.putExtra("PhotoPath", cameraImagePath);
                    } catch (IOException ex) {

                    }
                    // If the file cannot be created, the camera entry is dropped rather than
                    // offered without an output location.
                    if (photoFile != null) {
                        cameraImagePath = "file:" + photoFile.getAbsolutePath();
                        // The camera app gets a Uri from UriUtil.getUriForFile; the file: path is
                        // kept only for onActivityResult.
                        Uri photoUri = UriUtil.getUriForFile(WebViewActivity.this, photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    } else {
                        cameraIntent = null;
                    }
                }
            }

            // API 33 and above uses ACTION_OPEN_DOCUMENT and older versions ACTION_GET_CONTENT;
            // CATEGORY_OPENABLE limits results to items that can be opened as streams.
            Intent contentIntent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            String acceptType = null;
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                acceptType = fileChooserParams.getAcceptTypes()[0];
            }
            if (TextUtils.isEmpty(acceptType)) {
                acceptType = "*/*";
            }
            contentIntent.setType(acceptType);

            Intent[] extraIntents;
            if (cameraIntent != null) {
                extraIntents = new Intent[]{cameraIntent};
            } else {
                extraIntents = new Intent[]{};
            }
            // The content picker is the chooser's main target, and the camera intent, when
            // present, is added as an extra entry under the choose_album title.
            Intent chooseIntent = new Intent(Intent.ACTION_CHOOSER);
            chooseIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
            chooseIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_album));
            chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

            startActivityForResult(chooseIntent, REQUEST_FILE_PICKER);
            // Returning true means this activity now owns fileCallback and answers it in
            // onActivityResult.
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] results = null;
        switch (requestCode) {
            case REQUEST_FILE_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null || data.getData() == null) {
                        if (cameraImagePath != null) {
                            // The stored path carries a "file:" prefix that is not part of the file's path.
                            results = new Uri[] {UriUtil.getUriForFile(this, new File(cameraImagePath.replaceFirst("^file:", "")))};
                        }
                    } else {
                        Uri uri= data.getData();
                        if (uri != null) {
                            results = new Uri[] {data.getData()};
                        }
                    }
                }
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(results);
                }
                fileCallback = null;
                break;
        }
    }

    @Override
    public void onResume() {
        // Each resume clears the fullscreen flag and reapplies titleVisible before the base
        // onResume runs.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Builds a javascript: call to the page's onShareCallback(platform, result, message). Example:
     * platform 7, result 0 and msg ok give javascript:onShareCallback('twitter',0,'ok'). Platforms
     * 1 to 5 and 7 have their own names; any other value, including 6, becomes facebook, matching
     * the default 6 in shareWebContent.
     */
    public void notifyShareResult(int platform, int result, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:onShareCallback('");
        String slipTo = "";
        switch (platform) {
            case 2:
                slipTo = "wx_session";
                break;
            case 5:
                slipTo = "instagram";
                break;
            case 4:
                slipTo = "line";
                break;
            default:
                slipTo = "facebook";
                break;
            case 7:
                slipTo = "twitter";
                break;
            case 3:
                slipTo = "wx_favorite";
                break;
            case 1:
                slipTo = "wx_timeline";
                break;
        }
        sb.append(slipTo).append("',").append(result).append(",'");
        // A null or empty message yields an empty string argument; a non-empty msg is written
        // as-is between the quotes.
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
        }
        sb.append("')");
        webView.loadUrl(sb.toString());
    }

    /**
     * Returns true when the caller should treat the address as handled elsewhere. Null returns
     * true; deep links taken by WebUtils.handleDeepLink return true; addresses starting with http,
     * https included, that neither end in .apk nor contain target=browser load in this WebView and
     * return false; anything else opens with ACTION_VIEW if some app resolves it, and returns
     * isMain even when none does.
     */
    public boolean handleUrlLoading(WebView webView, String url, boolean isMain) {
        if (url == null) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (WebUtils.handleDeepLink(uri, this)) {
            return true;
        }
        if (url.startsWith("http") && !url.endsWith(".apk") && !url.contains("target=browser")) {
            webView.loadUrl(url);
            return false;
        }
        if (url.contains("target=browser")) {
            String result = "";
            if (!TextUtils.isEmpty(url)) {
                result = url.replace("target=browser", "").replace("&&", "&").replace("?&", "?");
                int length = result.length();
                if (length > 0) {
                    char c1 = result.charAt(result.length() - 1);
                    if (c1 == '&' || c1 == '?') {
                        if (result.length() == 1) {
                            result = "";
                        } else {
                            result = result.substring(0, result.length() - 1);
                        }
                    }
                }
            }
            uri = Uri.parse(result);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        return isMain;
    }

    public void shareWebContent(String content) {
        String title = "";
        String shareUrl = "";
        String text = "";
        String type = "";

        try {
            JSONObject obj = new JSONObject(content);
            title = obj.optString("title", "");
            shareUrl = obj.optString("url", "");
            type = obj.optString("shareTo");
            text = obj.optString("description");
            int whereShare = 6;
            switch (type) {
                case "twitter":
                    whereShare = 7;
                    break;
                case "wx_timeline":
                    whereShare = 1;
                    break;
                case "wx_session":
                    whereShare = 2;
                    break;
                case "wx_favorite":
                    whereShare = 3;
                    break;
                case "instagram":
                    whereShare = 5;
                    break;
                case "line":
                    whereShare = 4;
                    break;
            }
            // The DShare singleton's fields are overwritten on each call before startShare; with
            // this activity as listener, the outcome comes back through the three share callbacks.
            if (WhereShare.isShareTargetAvailable(whereShare)) {
                DShare dShare = DShare.getInstance();
                dShare.whereShare = whereShare;
                dShare.shareType = 2;
                dShare.linkToShare = shareUrl;
                dShare.title = title;
                dShare.description = text;
                dShare.listener = this;
                dShare.startShare();
            } else {
                // When the target is unavailable only a toast appears; the page receives no
                // onShareCallback.
                TipHelper.showStringRes(R.string.app_not_installed, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the title now shown together with shareUrl, so the menu shares the address
            // derived in initContent, not the page the WebView currently shows.
            CharSequence title = titleView.getText();
            CharSequence t = title == null ? "" : title.toString();
            showActionDialog(t.toString(), shareUrl);
        }
    };

    public void showActionDialog(String title, String url) {
        // An empty url falls back to shareUrl. commitAllowingStateLoss lets the dialog be added
        // even after the activity's state is saved, though it is then not restored.
        if (TextUtils.isEmpty(url)) {
            url = shareUrl;
        }
        WebActionDialogFragment dialog = new WebActionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        dialog.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "webActionDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Packs the link as JSON with an empty image address and opens ContactActivity with it; the
     * title extra is the string resource id, not its text. Any exception is printed and nothing
     * opens.
     */
    public void shareToContacts(String text, String url) {
        try {
            JSONObject params = new JSONObject();
            params.put("shareTitle", getString(R.string.share_url_to_you));
            params.put("shareContent", text);
            params.put("shareImageUrl", "");
            params.put("shareUrl", url);
            Intent intent = new Intent(this, ContactActivity.class);
            intent.putExtra("content", params.toString());
            intent.putExtra("type", 7);
            intent.putExtra("title", R.string.share_url_to_friends);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
