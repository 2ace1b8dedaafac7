package com.veldedor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.veldedor.BaseActivity;

/**
 * Process-wide watcher of network connectivity. Each change is reported on the main thread to the
 * one listener set last, as connected or not connected.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConnectivityManager connectivityManager;
    private BaseActivity.ConnectivityListener listener;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            postState();
        }

        @Override
        public void onLost(Network network) {
            postState();
        }
    };

    private NetworkMonitor() {
    }

    /**
     * Made on the first call; every later caller shares the same instance, listener and
     * registration.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * Starts watching for networks with internet access. A callback registered before is
     * unregistered first, so only one stays registered.
     */
    public void register(Context context) {
        // Registering a callback that is already registered throws, so the earlier registration is
        // dropped first.
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        // The application context is used, so the registration never holds on to an activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    public void setListener(BaseActivity.ConnectivityListener listener) {
        // Replaces any earlier listener. With null, changes are dropped until a listener is set
        // again.
        this.listener = listener;
    }

    /**
     * A lost network may leave another one connected, so the state reported is that of the
     * active network.
     */
    private void postState() {
        // Network callbacks arrive on a ConnectivityManager thread; posting runs the listener call
        // on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The state is read when the post runs, not when the callback fired, so it is
                    // the latest one. connectivityManager is set here, because callbacks only come
                    // after register.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    listener.onConnectionChanged(activeNetwork != null && activeNetwork.isConnected());
                }
            }
        });
    }
}
