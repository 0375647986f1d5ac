/*
 * Relays network status changes to observers and answers network queries through a single shared
 * instance. initialize(context) creates a NetworkManager and registers a listener, whose status
 * codes are logged and published to ObserverManager as "network" messages with a readable type
 * name. Until initialize() runs, each query logs an error and returns -1, null or false.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.analyticsimpl.ObserverManager;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * This class is the status manager of a network.
 */
final class NetworkStatusManager {

    // Use Initialization-on-demand holder idiom to ensure that the instance is
    // initialized in a lazy and thread-safe manner.
    private static class NetworkStatusManagerHolder {
        private static final NetworkStatusManager INSTANCE = new NetworkStatusManager();
    }

    // Gets the singleton instance of this class.
    public static NetworkStatusManager getInstance() {
        return NetworkStatusManagerHolder.INSTANCE;
    }

    /**
     * Stays null until initialize(), and every query checks for that first.
     */
    private NetworkManager networkManager;

    // Maps the network type code to the name sent to observers.
    private String networkTypeName(int networkType) {
        // Examples: 0 gives "mobile", 1 gives "wifi", 2 gives "any", and any other code, such as
        // 5, gives "undefined".
        String name = "undefined";

        switch (networkType) {
            case 2: {
                name = "any";
                break;
            }
            case 0: {
                name = "mobile";
                break;
            }
            case 1: {
                name = "wifi";
                break;
            }
            default: {
                name = "undefined";
                break;
            }
        }
        return name;
    }

    private void onNetworkStatusChanged(int statusCode) {
        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + statusCode + ")");

        // Connection state is read fresh from the manager, not derived from statusCode.
        if (isNetworkConnected()) {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        } else {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }

        // The raw status code becomes the message code, and its mapped name becomes the text.
        ObserverData observerData = new ObserverData.Builder("network")
                .setCode(statusCode)
                .setMessage(networkTypeName(statusCode))
                .build();
        ObserverManager.INSTANCE.dispatchMessage(observerData);
    }

    // The initialization of the instance.
    private NetworkStatusManager() {
    }

    /**
     * Created with the instance, so it already exists when initialize() registers it.
     */
    NetworkManager.NetworkStatusListener networkListener = new NetworkManager.NetworkStatusListener() {
        @Override
        public void onChangedStatus(int status) {
            onNetworkStatusChanged(status);
        }
    };

    public void initialize(Context context) {
        // Each call builds a new NetworkManager and registers the same listener on it.
        networkManager = new NetworkManager(context);
        networkManager.setListener(networkListener);
    }

    public int getNetworkType() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            // Returns -1 as the value for an uninitialized manager.
            return -1;
        }

        return networkManager.getNetworkType();
    }

    public String getNetworkName() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return null;
        }

        return networkManager.getNetworkTypeName();
    }

    public boolean isNetworkConnected() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return false;
        }

        return networkManager.isConnected();
    }
}
