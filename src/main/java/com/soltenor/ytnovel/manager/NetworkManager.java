/*
 * Tells whether the device is offline, on Wi-Fi or on another network, using ConnectivityManager's
 * active network. The static helpers ask afresh on each call. The shared instance caches the
 * answer in networkState: the constructor fills it once, and after registerNetworkState a
 * broadcast receiver refreshes it on each connectivity change.
 */
package com.soltenor.ytnovel.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The device's network state. Once registerNetworkState has run, networkState follows every
 * connectivity change.
 */
public class NetworkManager {
    public enum NetworkState {
        NONE, WIFI, MOBILE
    }

    private static NetworkManager instance;

    private final Context mContext;
    private boolean mRegistered;
    public NetworkState networkState;

    private NetworkManager(Context context) {
        // The application context is kept because the singleton outlives any activity or service
        // passed in.
        mContext = context.getApplicationContext();
        networkState = getNetworkState(mContext);
    }

    public static NetworkManager getInstance(Context context) {
        // Only the first call's context is used; later callers get the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts following connectivity changes; later calls do nothing.
     */
    public void registerNetworkState() {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is read again from the system rather than taken from the intent's
                // extras.
                networkState = getNetworkState(context);
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity broadcast comes from the system, so the receiver need not be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    public static NetworkState getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing service, no active network, a denied permission and a network still connecting
        // all end as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet for example, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.WIFI : NetworkState.MOBILE;
    }

    public static boolean checkNetworkAvailable(Context context) {
        return getNetworkState(context) != NetworkState.NONE;
    }

    public static boolean checkNetworkWifi(Context context) {
        return getNetworkState(context) == NetworkState.WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
