/*
 * Reports whether a Wi-Fi, mobile, Bluetooth or WiMAX network is connected, using the system
 * connectivity service reached through the application singleton.
 */
package com.raldatix.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldatix.AppController;

public class AppUtils {


    public static boolean isNetworkConnected() {
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo bluetoothNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        NetworkInfo wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        // A lookup is null when the device lacks that network type, so the result stays false when
        // all four are null or none of them reports a connection.
        if (wifiNetwork != null || mobileNetwork != null || bluetoothNetwork != null
                || wimax != null) {
            flag = (wifiNetwork != null && wifiNetwork.isConnected())
                    || (mobileNetwork != null && mobileNetwork.isConnected())
                    || (bluetoothNetwork != null && bluetoothNetwork.isConnected())
                    || (wimax != null && wimax.isConnected());
        }
        return flag;
    }
}
