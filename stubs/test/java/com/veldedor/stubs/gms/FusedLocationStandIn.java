// Play services host stand-in for Robolectric: the fused location provider, fed by the device's
// LocationManager. It listens on the passive provider only, where every other provider's fix is
// repeated, and hands the fixes to the callback on its looper (the main looper unless given one).
package com.veldedor.stubs.gms;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class FusedLocationStandIn implements InvocationHandler {

    /** The passive-provider listener of each LocationCallback, shared by all clients as on the host. */
    static final Map<LocationCallback, android.location.LocationListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<>());

    private final LocationManager locationManager;

    private FusedLocationStandIn(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    static FusedLocationProviderClient create(Context context) {
        return StandInDelegates.proxy(FusedLocationProviderClient.class, new FusedLocationStandIn(context));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        int count = args == null ? 0 : args.length;
        if (method.getName().equals("getLastLocation") && count == 0) {
            return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
        }
        if (method.getName().equals("requestLocationUpdates") && count == 3 && args[1] instanceof LocationCallback) {
            LocationCallback callback = (LocationCallback) args[1];
            Looper looper = args[2] == null ? Looper.getMainLooper() : (Looper) args[2];
            android.location.LocationListener listener =
                    location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            removeUpdates(callback);
            LISTENERS.put(callback, listener);
            // The LocationRequest in args[0] is ignored: each passive fix is delivered at once,
            // whereas Play services applies the request's interval and priority.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener, looper);
            return Tasks.forResult(null);
        }
        if (method.getName().equals("removeLocationUpdates") && count == 1 && args[0] instanceof LocationCallback) {
            removeUpdates((LocationCallback) args[0]);
            return Tasks.forResult(null);
        }
        throw new UnsupportedOperationException(method + " is not in the Play services stand-in");
    }

    private void removeUpdates(LocationCallback callback) {
        android.location.LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
