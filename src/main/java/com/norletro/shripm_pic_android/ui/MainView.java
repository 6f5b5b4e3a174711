/*
 * A FrameLayout hosting one WebView that is set up for JavaScript pages and given an
 * EchossJSInterface object, which page scripts reach under the name "Android". Every constructor
 * runs initView, which creates the WebView, applies its settings, installs CustomWebViewClient and
 * adds a focus-on-touch listener. Pages are loaded through loadUrl with no-cache request headers.
 * The client catches links that begin with the AppDataManager prefix and runs bridge.initContext()
 * in the page instead of navigating.
 */
package com.norletro.shripm_pic_android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norletro.shripm_pic_android.activity.MainActivity;
import com.norletro.shripm_pic_android.manager.AppDataManager;
import com.norletro.shripm_pic_android.web.EchossJSInterface;

import java.util.HashMap;
import java.util.Map;

public class MainView  extends  FrameLayout{
    public WebView _webView;
    public CustomWebViewClient _customWebViewClient;
    private JsResult _result = null;

    public MainActivity _parent = null;
    Class<? extends Activity> _activityClass = null;

    protected Context _context;

    public MainView(Context context) {
        super(context);
        _context = context;
        // Passing null makes initView create its own full-size WebView and add it to this layout.
        initView(null);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initView(null);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        initView(null);
    }

    public void loadUrl(String url) {
        loadUrlToWebView(_context, _webView, url);
    }

    /**
     * A WebView passed in is only configured here, not added to this layout, so the caller must
     * already have placed it in a view hierarchy.
     */
    public void initView(WebView wv) {

        if (wv != null) {
            _webView = wv;
        } else {
            _webView = new WebView(getContext());
            _webView.setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            this.addView(_webView);
        }

        _webView.setBackgroundColor(Color.WHITE);
        _webView.setScrollbarFadingEnabled(false);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.setAlwaysDrawnWithCacheEnabled(false);
        _webView.setFocusable(true);
        _webView.setFocusableInTouchMode(true);
        _webView.setVerticalScrollbarOverlay(false);

        _webView.getSettings().setDomStorageEnabled(true);
        _webView.getSettings().setAllowFileAccess(true);

        WebSettings webviewSettings = _webView.getSettings();
        webviewSettings.setJavaScriptEnabled(true);
        webviewSettings.setMediaPlaybackRequiresUserGesture(false);
        webviewSettings.setSupportZoom(false);
        webviewSettings.setBuiltInZoomControls(false);

        webviewSettings.setLoadsImagesAutomatically(true);
        webviewSettings.setUseWideViewPort(true);
        // Together with the no-cache request headers and the clearCache call after each page, this
        // makes pages load fresh every time.
        webviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewSettings.setAllowUniversalAccessFromFileURLs(false);
        webviewSettings.setAllowFileAccessFromFileURLs(false);
        webviewSettings.setTextZoom(100); // 글자 크기 고정

        // Remote debugging follows the app's debuggable flag, so it is on only in debuggable
        // builds.
        WebView.setWebContentsDebuggingEnabled((_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


        // An existing client is reused when initView runs more than once.
        if (_customWebViewClient == null) {
            _customWebViewClient = new CustomWebViewClient();
        }
        _webView.setWebViewClient(_customWebViewClient);

        _webView.setDrawingCacheEnabled(false);
        _webView.setAlwaysDrawnWithCacheEnabled(false);
        _webView.setAnimationCacheEnabled(false);

        // The interface is added before any loadUrl call, because addJavascriptInterface only
        // takes effect on the next page load.
        _webView.addJavascriptInterface(new EchossJSInterface(_context, _webView), "Android");

        _webView.requestFocus(View.FOCUS_DOWN);

        _webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down and up the WebView takes focus if it lacks it, so page inputs can
                // receive the keyboard. Returning false still lets the WebView handle the event
                // itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

    }

    public void setActivity(MainActivity activity) {
        this._parent = activity;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        this._activityClass = activityClass;
    }

    /**
     * Returns the part after the first "?", so "a?b=1" gives "b=1". Without a "?", indexOf returns
     * -1, the index becomes 0, and the whole URL is returned.
     */
    private String getSplitUrlsFrom(String url) {
        int index = url.indexOf("?") + 1;
        return url.substring(index);
    }

    public class CustomWebViewClient extends WebViewClient {
        CustomWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The true argument clears the disk cache as well, after every finished page.
            view.clearCache(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, final String url) {

            // URL이 12자보다 짧으면 전체를 접두어로 사용
            String urlPrefix = url.length() < 12 ? url : url.substring(0, 12);

            // The URL matches only when the prefix is exactly its first 12 characters, or the
            // whole URL when it is shorter. With prefix "abcdefghijkl", the URL
            // "abcdefghijklContextInitJSContext" loses the prefix, lowercases to
            // "contextinitjscontext", runs bridge.initContext() and returns true, so no navigation
            // happens.
            if (urlPrefix.equals(AppDataManager.getInstance().getPrefix())) {
                if (url.replaceFirst(AppDataManager.getInstance().getPrefix(), "").toLowerCase().startsWith("contextinitjscontext")) {
                    webview.loadUrl("javascript:bridge.initContext();");
                    return true;
                }
            }

            // Every other URL gets the default handling, and the WebView loads it itself.
            return super.shouldOverrideUrlLoading(webview, url);
        }
    }

    public static boolean loadUrlToWebView(Context context, final WebView webview, final String url) {
        Map<String, String> noCacheHeaders = new HashMap<String, String>(2);
        noCacheHeaders.put("Pragma", "no-cache");
        noCacheHeaders.put("Cache-Control", "no-cache");

        // Only URLs starting with "http", which includes "https", are loaded; any other URL is
        // ignored. The method returns false in both cases.
        if (url.startsWith("http")) {
            webview.loadUrl(url, noCacheHeaders);
            return false;
        }

        return false;
    }

}
