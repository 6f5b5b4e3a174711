/*
 * Exposes methods that JavaScript in a WebView can call. Most of them store the page's string
 * under a fixed key in the AppDataManager singleton. The rest cast the context to MainActivity and
 * either call into it or set its back-button field. Android runs these calls on a WebView
 * background thread, not the UI thread.
 */
package com.norletro.shripm_pic_android.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norletro.shripm_pic_android.activity.MainActivity;
import com.norletro.shripm_pic_android.manager.AppDataManager;

public class EchossJSInterface {
    private Context _context;
    private WebView _webview;
    private SharedPreferences _pref;

    /**
     * The context must be a MainActivity, or the casts below throw ClassCastException.
     */
    public EchossJSInterface(Context context, WebView webview) {
        _context = context;
        _webview = webview;

        // Opens private preferences named after the app's package.
        _pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public void goToAlbum() {
        ((MainActivity)_context).goToAlbum();
    }

    @JavascriptInterface
    public void contextSaveData(String key, String value) {
        // The page picks the key, so it can overwrite the fixed keys the methods below use.
        AppDataManager.getInstance().saveData(key, value);
    }

    @JavascriptInterface
    public void contextControlBackBtn(String yn) {
        ((MainActivity)_context).disableBackButton = yn;
    }

    @JavascriptInterface
    public void contextCaptureType(String yn) {
        AppDataManager.getInstance().saveData("captureType", yn);
    }

    @JavascriptInterface
    public void contextSetUserInfo(String id, String saveId) {
        AppDataManager.getInstance().saveData("userInfo_id", id);
        AppDataManager.getInstance().saveData("userInfo_saveId", saveId);
    }

    @JavascriptInterface
    public void contextGetUserInfo() {
        ((MainActivity)_context).mContextGetUserInfo();
    }

    @JavascriptInterface
    public void contextIsSequence(String isSequence) {
        AppDataManager.getInstance().saveData("isSequence", isSequence);
    }

    @JavascriptInterface
    public void contextSaveImgLength(String length) {
        AppDataManager.getInstance().saveData("imageLength", length);
    }

    @JavascriptInterface
    public void contextSaveInputType(String data) {
        AppDataManager.getInstance().saveData("inputType", data);
    }
}
