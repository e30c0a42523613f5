/*
 * Shows a URL in a WebView with a progress bar and a title taken from the intent or from the
 * loaded page. The static togo helpers prefix a path with the base URL and a lang query before
 * starting this activity. togoTb passes a full URL to another app when it is installed, and
 * otherwise opens it here with goApp set. In goApp mode no WebViewClient is installed and the
 * activity finishes on its first progress update. Lifecycle calls are forwarded to the WebView,
 * and back first walks the WebView history.
 */
package com.seldato.book.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.log.util.LogUtils;
import com.seldato.book.R;
import com.seldato.book.base.TopBaseActivity;
import com.seldato.book.bean.Result;
import com.seldato.book.mgr.UserManager;
import com.seldato.book.utils.AppUtils;
import com.seldato.book.utils.PreferenceUtil;

public class WebActivity extends TopBaseActivity {
    private String url;
    private boolean goApp;

    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    /**
     * Returns at once when handleNetError reports a problem; otherwise the URL is used as given,
     * without buildUrl.
     */
    public static void togoTb(Context context, String url) {
        if (AppUtils.handleNetError(context)) return;
        // Open the link directly in the Taobao app when it is installed
        if (AppUtils.isAppInstalled(context, "com.taobao.taobao")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // setClassName targets one activity inside that package, so the intent resolves only
            // if that activity exists there.
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            // goApp makes onCreate skip the WebViewClient and makes the chrome client finish this
            // activity on its first progress callback.
            intent.putExtra("goApp", true);
            context.startActivity(intent);
        }
    }

    private static String buildUrl(Context context, String url) {
        // Example: with LANGUAGE unset, the path "about" becomes the base URL followed by
        // "about?lang=zh"; "?lang=" is always appended, whatever the path already holds.
        return UserManager.getBaseUrl() + url + "?lang=" + PreferenceUtil.loadStringOr(context, "LANGUAGE", "zh");
    }

    /**
     * No title extra is sent, so the top title stays unset until the page reports a non-empty
     * title.
     */
    public static void togo(Context context, String url) {
        if (AppUtils.handleNetError(context)) return;
        url = buildUrl(context, url);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The title extra is shown in onCreate; a later non-empty page title from onReceivedTitle
     * replaces it.
     */
    public static void togo(Context context, String title, String url) {
        if (AppUtils.handleNetError(context)) return;
        url = buildUrl(context, url);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Installed only when goApp is false; it shows the progress bar when a page starts and hides
     * it when the page finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The requested URL is loaded in this same WebView, so navigation stays inside the
            // activity.
            view.loadUrl(url);
            LogUtils.d(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_web);
        setBack();

        // url and goApp are read before the clients are set because goApp decides whether
        // webViewClient is installed.
        url = getIntent().getStringExtra("url");
        goApp = getIntent().getBooleanExtra("goApp", false);
        // chromeClient is a field initializer, so it is already assigned when the constructor
        // finishes, before onCreate runs.
        webView.setWebChromeClient(chromeClient);
        if (!goApp) webView.setWebViewClient(webViewClient);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network rather than reuse cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        webView.loadUrl(url);
        LogUtils.d(url);

        // The title extra is applied after loadUrl; onReceivedTitle may overwrite it once the page
        // reports its own title.
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) setTopTitle(title);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) setTopTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // In goApp mode the activity finishes on the first progress callback, whatever the
            // progress value.
            if (goApp) {
                finish();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true after calling result.confirm() suppresses JavaScript alerts; the
            // page gets no dialog.
            result.confirm();
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the field is nulled so the
        // destroyed view is not referenced afterward.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * TopBaseActivity requires both network callbacks; this class issues no request, so both are
     * empty.
     */
    @Override
    public void respSucc(String tag, int action, Result rs) {
    }

    @Override
    public void respFail(String tag) {
    }
}
