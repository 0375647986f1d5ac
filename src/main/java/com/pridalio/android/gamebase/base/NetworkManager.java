/*
 * Wraps ConnectivityManager to report the connection as a small integer type. The constructor
 * registers a default-network callback whose availability and loss events recompute that type and
 * push it to the listener set by setListener.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/**
 * Reads the device's network through ConnectivityManager and tells its listener each change of the
 * default network. Types: -1 not connected, 0 mobile, 1 wifi, 2 any other.
 */
public class NetworkManager {

    public interface NetworkStatusListener {
        void onChangedStatus(int status);
    }

    private final ConnectivityManager connectivityManager;
    private NetworkStatusListener listener;

    public NetworkManager(@NonNull Context context) {
        // The application context is used so the registered callback does not keep an Activity
        // alive.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // The type is read fresh from the active network rather than from the callback's
                // Network argument.
                notifyStatus();
            }

            @Override
            public void onLost(@NonNull Network network) {
                notifyStatus();
            }
        });
    }

    private void notifyStatus() {
        // Reading the field once means a listener cleared between the null check and the call
        // cannot cause a NullPointerException.
        NetworkStatusListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onChangedStatus(getNetworkType());
        }
    }

    public void setListener(NetworkStatusListener listener) {
        this.listener = listener;
    }

    public int getNetworkType() {
        return typeOf(connectivityManager);
    }

    @SuppressWarnings("deprecation")
    private static int typeOf(ConnectivityManager connectivityManager) {
        // A missing network and a not-yet-connected one both give -1.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            default:
                // Types such as ethernet or VPN land here, so getNetworkTypeName reports them as
                // ANY.
                return 2;
        }
    }

    public String getNetworkTypeName() {
        switch (getNetworkType()) {
            case 0:
                return "MOBILE";
            case 1:
                return "WIFI";
            case 2:
                return "ANY";
            default:
                // -1 and any unexpected value give NOT_CONNECTED.
                return "NOT_CONNECTED";
        }
    }

    public boolean isConnected() {
        return getNetworkType() != -1;
    }

    /**
     * Checks connectivity without building a NetworkManager, and so without registering a
     * callback.
     */
    public static boolean isConnected(@NonNull Context context) {
        return typeOf((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)) != -1;
    }
}
