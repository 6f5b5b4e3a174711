/*
 * Gets the device position from the network and GPS providers and publishes it as decimal strings
 * under "latitude" and "longitude" in the shared AppDataManager map. Constructing the object,
 * normally through getInstance, immediately registers it for updates and copies the last known
 * fix. Later fixes arrive through onLocationChanged. Nothing is registered when neither provider
 * is enabled or fine-location permission is missing. stopUsingGPS removes the registration.
 * Although it extends Service, it is created directly from a Context, and binding returns null.
 */
package com.norletro.shripm_pic_android.manager;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * 기능 : GPS 현재 GPS 위치 정보 가져오는 기능 구현
 */

public class CustomLocationManager extends Service implements LocationListener {

    /**
     * The Context passed on the first getInstance call is the one this shared object keeps for its
     * whole life.
     */
    private static CustomLocationManager _instance = null;
    // Context
    private final Context mContext;

    Location location;

    // 위치 정보 변경 최소 거리 - 10미터 이내에서 이동시 갱신 안됨. 변경시에만 갱신
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    // 위치정보 변경 최소 시간 - 1/1000 초로 설정, 즉 1분.
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    protected LocationManager locationManager;

    public CustomLocationManager(Context context) {
        this.mContext = context;
        // Every constructed instance registers itself as a listener straight away, so going
        // through getInstance keeps it to a single registration.
        setLocation();
    }

    public static CustomLocationManager getInstance(Context mContext) {
        if (_instance == null) {
            synchronized (AppDataManager.class) {
                _instance = new CustomLocationManager(mContext);
            }
        }
        return _instance;
    }

    public void setLocation() {
        try {
            // LocationManager 가져오기
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            // gps 사용 가능여부
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // 스마트폰 네트워크 사용 가능 여부
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled) {

                // Without this permission, requestLocationUpdates throws SecurityException. The
                // method therefore returns with nothing registered and no coordinates stored.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                if (isNetworkEnabled) {

                    // Updates come at most once a minute and only after 10 metres of movement. The
                    // cached last fix is read at once, so a value is stored before the first
                    // callback.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();

                            // The doubles are turned into text by concatenation, so 12.5 is stored
                            // as "12.5".
                            AppDataManager.getInstance().putData("latitude", latitude + "");
                            AppDataManager.getInstance().putData("longitude", longitude + "");

                        }
                    }
                }


                // GPS is only registered when the network step left location null, for example
                // when the network provider is off or has no cached fix. When a network fix
                // exists, GPS updates are never requested.
                if (isGPSEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {
                                double latitude = location.getLatitude();
                                double longitude = location.getLongitude();

                                AppDataManager.getInstance().putData("latitude", latitude + "");
                                AppDataManager.getInstance().putData("longitude", longitude + "");
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as the location service being unavailable, is printed and leaves
            // the stored coordinates as they were.
            e.printStackTrace();
        }
    }

    /**
     * GPS 사용 중지 - 위치정보 업데이트 종료
     * */
    public void stopUsingGPS(){
        // locationManager is null only when setLocation failed before fetching the system service.
        if(locationManager != null){

            // Updates are removed only while fine-location permission is still granted.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.removeUpdates(this);

            }
        }
    }

    /**
     * GPS 또는 WIFI 수신 가능한 지역인지 체크
     * */
    public boolean canGetLocation() {
        // Provider state and permission are read again on every call rather than taken from
        // setLocation. The answer therefore reflects current settings.
        LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        boolean permission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        return (gps_enabled || network_enabled) && permission;

    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites whatever was stored before, using whichever registered provider reported
        // last.
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        AppDataManager.getInstance().putData("latitude", latitude + "");
        AppDataManager.getInstance().putData("longitude", longitude + "");

    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
