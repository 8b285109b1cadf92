/*
 * A process-wide singleton that answers connectivity questions through the system
 * ConnectivityManager. init must run before isOnline or getNetworkConnexion, because both need the
 * stored context.
 */
package com.alnevia.android.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device is online and over which kind of network.
 */
public class NetworkManager {

    private static NetworkManager instance;
    private Context context;

    public static NetworkManager sharedInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "other" or "none".
     */
    public String getNetworkConnexion() {
        if (!isOnline()) {
            return "none";
        }
        // The active network is fetched again here, after isOnline has already checked it.
        switch (activeNetwork().getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
