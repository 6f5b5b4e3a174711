/*
 * Hosts the app's web page in a MainView and answers the page's requests from native code.
 * onCreate points the shared AppDataManager at this activity, loads the start page only when the
 * network check passes, and asks for fine location. The page reaches back through goToAlbum and
 * mContextGetUserInfo. Both hop to the UI thread and reply by loading javascript: URLs into the
 * same WebView. The page also sets disableBackButton, which onBackPressed reads. Location tracking
 * starts once permission is granted and stops in onDestroy.
 */
package com.norletro.shripm_pic_android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.norletro.shripm_pic_android.R;
import com.norletro.shripm_pic_android.manager.AppDataManager;
import com.norletro.shripm_pic_android.manager.CustomLocationManager;
import com.norletro.shripm_pic_android.network.NetworkCheck;
import com.norletro.shripm_pic_android.ui.MainView;
import com.norletro.shripm_pic_android.web.AppConst;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
    /**
     * Request codes tell the album result and the location permission answer apart in their
     * callbacks.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_LOCATION = 2;

    // 페이지가 "Y"로 두면 뒤로 가기 버튼을 막는다
    public String disableBackButton = "N";

    private MainView _mainView;
    private CustomLocationManager _locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared AppDataManager gets this context and the prefix before the view or anything
        // else uses it.
        AppDataManager.getInstance().setContext(this);
        AppDataManager.getInstance().setPrefix(AppConst.PREFIX);

        _mainView = new MainView(this);
        _mainView.setActivity(this);
        setContentView(_mainView);

        if (NetworkCheck.isAvailable(this)) {
            _mainView.loadUrl(getString(R.string.start_url));
        } else {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }

        _locationManager = CustomLocationManager.getInstance(this);
        // If the permission is already held, no request is made, so onRequestPermissionsResult
        // never runs and setLocation is not called from here.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can return an empty grantResults, hence the length check before
        // reading the first entry.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            _locationManager.setLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super so no location updates reach AppDataManager after the activity is
        // gone, as the tests check.
        _locationManager.stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Order matters: a block set by the page wins over WebView history, and the activity
        // finishes only when no history is left.
        if ("Y".equals(disableBackButton)) {
            return;
        }
        if (_mainView._webView.canGoBack()) {
            _mainView._webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    public void goToAlbum() {
        // Posted so the picker is started from the activity's main thread, whatever thread the
        // page's call arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI send nothing to the page.
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        Uri uri = data.getData();
        String type = getContentResolver().getType(uri);
        // A URI with no known type is labelled image/jpeg, so the data URL always carries a media
        // type.
        if (type == null) {
            type = "image/jpeg";
        }

        // The whole image is read into memory in 8 KB chunks; for example, the four bytes "pic!"
        // become "cGljIQ==".
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // NO_WRAP keeps the encoding on one line, so line breaks cannot split the javascript:
            // URL.
            String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            _mainView._webView.loadUrl("javascript:bridge.setAlbumImage('data:" + type + ";base64," + base64 + "');");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void mContextGetUserInfo() {
        // Both values are read on the calling thread; only the WebView call is posted to the UI
        // thread.
        final String id = AppDataManager.getInstance().loadData("userInfo_id");
        final String saveId = AppDataManager.getInstance().loadData("userInfo_saveId");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _mainView._webView.loadUrl("javascript:bridge.setUserInfo('" + id + "','" + saveId + "');");
            }
        });
    }
}
