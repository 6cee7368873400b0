/*
 * Reports whether the device has a connected network, and sorts that network into none, Wi-Fi, or
 * slow or fast cellular by the active network's type and subtype.
 */
package com.quadaza.mowbly.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network state.
 */
public class NetworkService {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int CELLULAR_2G = 2;
    public static final int CELLULAR_3G = 3;

    private final Context context;

    public NetworkService(Context context) {
        // The application context is kept so that the service holds no activity alive.
        this.context = context.getApplicationContext();
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity manager counts as no active network, so isConnected gives false
        // and getActiveNetwork gives NONE.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The connected network: NONE, WIFI, or a cellular network as CELLULAR_2G (GPRS, EDGE,
     * CDMA, 1xRTT, iDEN) or CELLULAR_3G (any faster one).
     */
    public int getActiveNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Any connected type other than mobile, such as Ethernet, is reported as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return CELLULAR_2G;
            // Any subtype not listed above, for example LTE or UMTS, falls here, so newer cellular
            // types count as CELLULAR_3G.
            default:
                return CELLULAR_3G;
        }
    }
}
