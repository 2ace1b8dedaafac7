// Play services host stand-in for Robolectric: a GoogleApiClient that connects at once, telling its
// connection callbacks on the main looper, as the host does on a device. It never fails to connect.
package com.veldedor.stubs.gms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class StandInGoogleApiClient extends GoogleApiClient {

    private final Context context;
    private final Map<Api<?>, Api.ApiOptions> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    StandInGoogleApiClient(Context context, Map<Api<?>, Api.ApiOptions> apis,
                           List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
    }

    /** The options the builder was given for api (e.g. the GoogleSignInOptions). */
    Api.ApiOptions getOptions(Api<?> api) {
        return apis.get(api);
    }

    @Override
    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            main.post(() -> {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            });
        }
    }

    @Override
    public void disconnect() {
        main.removeCallbacksAndMessages(null);
        connecting = false;
        connected = false;
    }

    @Override
    public void reconnect() {
        disconnect();
        connect();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Looper getLooper() {
        return main.getLooper();
    }

    @Override
    public boolean hasApi(Api<?> api) {
        return apis.containsKey(api);
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        // Once connected, every API the builder added counts as connected, rather than each API's
        // own connection being checked.
        return connected && hasApi(api);
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
        return callbacks.contains(callback);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return failedListeners.contains(listener);
    }

    // Not called by the app: the blocking and account calls are not in the stand-in.

    @Override
    public ConnectionResult blockingConnect() {
        throw new UnsupportedOperationException("not in the Play services stand-in");
    }

    @Override
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        throw new UnsupportedOperationException("not in the Play services stand-in");
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        throw new UnsupportedOperationException("not in the Play services stand-in");
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        throw new UnsupportedOperationException("not in the Play services stand-in");
    }

    @Override
    public void stopAutoManage(FragmentActivity activity) {
        throw new UnsupportedOperationException("not in the Play services stand-in");
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "Play services stand-in client, connected=" + connected);
    }
}
