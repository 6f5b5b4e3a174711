/*
 * Reports whether the device has a usable connection by asking ConnectivityManager about the Wi-Fi
 * network type and then the mobile network type. Other network types are never consulted.
 */
package com.norletro.shripm_pic_android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isAvailable(Context context)
    {
        // The || short-circuits, so the mobile check runs only when Wi-Fi is not connected.
        return IsWifiAvailable(context)||Is3GAvailable(context);
    }
    /**
     * WiFi 가용 여부 체크
     */
    private static boolean IsWifiAvailable(Context context)
    {
        ConnectivityManager mCm = ((ConnectivityManager) context    .getSystemService(Context.CONNECTIVITY_SERVICE));
        if(mCm==null)
        {
            return false;
        }
        try
        {
            NetworkInfo ni = mCm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo returns null for a type the device lacks. The resulting exception is
            // caught below and reported as false.
            return (ni.isAvailable()) && (ni.isConnected());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * 3G 가용 여부 체크
     */
    private static boolean Is3GAvailable(Context context)
    {
        ConnectivityManager mCm = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        if(mCm==null)
        {
            return false;
        }
        try
        {
            NetworkInfo ni = mCm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Both conditions must hold, so a mobile network that is available but still
            // connecting counts as unavailable.
            return (ni.isAvailable()) && (ni.isConnected());
        }
        catch (Exception e)
        {
            return false;
        }
    }

}
