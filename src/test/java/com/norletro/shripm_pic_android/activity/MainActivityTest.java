/*
 * Robolectric tests that start MainActivity and drive it the way the page does. They reach it
 * through the MainView inside the content view, that view's WebView shadow, and the JavaScript
 * interface registered as "Android". Each test checks one flow end to end. It reads back what was
 * last loaded into the WebView, the toast shown, the intents started or the values kept in
 * AppDataManager. Singletons are cleared before every test so no state or context carries over
 * from one activity to the next.
 */
package com.norletro.shripm_pic_android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norletro.shripm_pic_android.R;
import com.norletro.shripm_pic_android.manager.AppDataManager;
import com.norletro.shripm_pic_android.manager.CustomLocationManager;
import com.norletro.shripm_pic_android.ui.MainView;
import com.norletro.shripm_pic_android.web.EchossJSInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        static Boolean debuggingEnabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debuggingEnabled = enabled;
        }
    }

    @Before
    public void resetSingletons() {
        // Static instances outlive a test in the same JVM; without clearing them, a later test
        // would reuse objects built for an earlier, destroyed activity.
        ReflectionHelpers.setStaticField(AppDataManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(CustomLocationManager.class, "_instance", null);
    }

    private static MainView mainView(Activity activity) {
        // MainActivity sets MainView as its content view, so it is the first child of
        // android.R.id.content.
        return (MainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf(mainView(activity)._webView);
    }

    private static EchossJSInterface page(Activity activity) {
        return (EchossJSInterface) web(activity).getJavascriptInterface("Android");
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void startLoadsStartPageWithoutCacheAndBridge() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 릴리스 빌드(debuggable 아님)에서는 원격 디버깅을 켜지 않는다
        assertEquals(Boolean.FALSE, DebuggingWebView.debuggingEnabled);

        // The start page comes from R.string.start_url and must be requested with both no-cache
        // headers.
        assertEquals("http://localhost:8080/", web(activity).getLastLoadedUrl());
        assertEquals("no-cache", web(activity).getLastAdditionalHttpHeaders().get("Pragma"));
        assertEquals("no-cache", web(activity).getLastAdditionalHttpHeaders().get("Cache-Control"));
        assertNotNull(page(activity));
    }

    @Test
    public void startWithoutConnectedNetworkLoadsNothingAndTellsUser() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 사용 가능하지만 연결되지 않은 상태
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity activity = controller.setup().get();

        assertNull(web(activity).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandLinkIsTakenOverAndOrdinaryLinkIsNot() {
        MainView view = mainView(Robolectric.setupActivity(MainActivity.class));

        assertTrue(view._customWebViewClient.shouldOverrideUrlLoading(view._webView, "shrimppic://contextInitJsContext"));
        assertEquals("javascript:bridge.initContext();", shadowOf(view._webView).getLastLoadedUrl());
        assertFalse(view._customWebViewClient.shouldOverrideUrlLoading(view._webView, "http://localhost:8080/next"));
    }

    @Test
    public void pageValuesAreKeptUnderTheirKeys() {
        EchossJSInterface page = page(Robolectric.setupActivity(MainActivity.class));
        // Each setter stores under its own key; for example, contextSaveImgLength keeps "3" under
        // "imageLength", not under its method name.
        page.contextSaveData("token", "abc");
        page.contextCaptureType("Y");
        page.contextIsSequence("true");
        page.contextSaveImgLength("3");
        page.contextSaveInputType("camera");

        AppDataManager data = AppDataManager.getInstance();
        assertEquals("abc", data.loadData("token"));
        assertEquals("Y", data.loadData("captureType"));
        assertEquals("true", data.loadData("isSequence"));
        assertEquals("3", data.loadData("imageLength"));
        assertEquals("camera", data.loadData("inputType"));
    }

    @Test
    public void albumSendsPickedPictureAndNothingWhenCancelled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        page(activity).goToAlbum();
        // goToAlbum posts its work, so the main looper is idled before looking for the started
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());
        // A cancelled pick leaves the start page as the last load, which shows nothing was sent to
        // the page.
        shadow.receiveResult(album, Activity.RESULT_CANCELED, null);
        assertEquals("http://localhost:8080/", web(activity).getLastLoadedUrl());

        Uri picture = Uri.parse("content://gallery/pictures/7");
        // No type is registered for this URI, so the activity falls back to image/jpeg; "pic!"
        // encodes to cGljIQ==.
        shadowOf(activity.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(new byte[]{'p', 'i', 'c', '!'}));
        page(activity).goToAlbum();
        shadowOf(Looper.getMainLooper()).idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));
        assertEquals("javascript:bridge.setAlbumImage('data:image/jpeg;base64,cGljIQ==');",
                web(activity).getLastLoadedUrl());
    }

    @Test
    public void userInfoGoesBackToPageAndSurvivesLinks() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainView view = mainView(activity);

        page(activity).contextGetUserInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been saved yet, so both values arrive as empty strings.
        assertEquals("javascript:bridge.setUserInfo('','');", web(activity).getLastLoadedUrl());

        page(activity).contextSetUserInfo("alice", "true");
        // Following an ordinary link must not clear the saved user info.
        view._customWebViewClient.shouldOverrideUrlLoading(view._webView, "http://localhost:8080/next");
        page(activity).contextGetUserInfo();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:bridge.setUserInfo('alice','true');", web(activity).getLastLoadedUrl());
    }

    @Test
    public void backStepsBackUnlessPageTurnedItOff() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView web = web(activity);
        // Two history entries make canGoBack true for exactly one step back.
        web.pushEntryToHistory("http://localhost:8080/");
        web.pushEntryToHistory("http://localhost:8080/next");

        page(activity).contextControlBackBtn("Y");
        activity.onBackPressed();
        assertEquals(0, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page(activity).contextControlBackBtn("N");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After that one step no history is left, so the press falls through to the activity and
        // finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationIsKeptOncePermittedAndFollowedUntilDestroyed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last known fix before setup, so that fix is what can be stored
        // once permission arrives.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(37.5, 127.0));
        controller.setup();
        AppDataManager data = AppDataManager.getInstance();
        // No latitude yet: the permission is requested in onCreate but not granted, so nothing was
        // stored.
        assertNull(data.getData("latitude"));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is applied before the callback is fired by hand, because the callback itself
        // only calls setLocation.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("37.5", data.getData("latitude"));
        assertEquals("127.0", data.getData("longitude"));

        // A new fix while the activity runs overwrites the stored latitude.
        shadowOf(lm).simulateLocation(at(35.1, 129.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35.1", data.getData("latitude"));

        controller.destroy();
        // 갱신 최소 시간(1분)이 지난 뒤의 위치
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        shadowOf(lm).simulateLocation(at(1.0, 2.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35.1", data.getData("latitude"));
    }
}
