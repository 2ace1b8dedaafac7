// Play services host stand-in for Robolectric: LocationServices hands out the fused location
// stand-in (FusedLocationStandIn) and a settings client that reads the device's location settings.
package com.veldedor.stubs.gms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return FusedLocationStandIn.create(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return FusedLocationStandIn.create(context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        return getSettingsClient((Context) activity);
    }

    /**
     * checkLocationSettings succeeds while location is on with GPS or network; otherwise it fails
     * with a resolution that opens the location settings.
     */
    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        // Unlike the real SettingsClient, every call other than checkLocationSettings throws
        // UnsupportedOperationException.
        return StandInDelegates.proxy(SettingsClient.class, (proxy, method, args) -> {
            if (!method.getName().equals("checkLocationSettings")) {
                throw new UnsupportedOperationException(method + " is not in the Play services stand-in");
            }
            // The LocationSettingsRequest argument is ignored: any enabled GPS or network provider
            // passes, whereas the real client checks against the request's location requests.
            LocationManager manager = context.getSystemService(LocationManager.class);
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (manager.isLocationEnabled() && (gps || network)) {
                // BLE is always reported as neither usable nor present.
                LocationSettingsStates states = new LocationSettingsStates(gps, network, false,
                        manager.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                        manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false);
                return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, states)));
            }
            PendingIntent settings = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings)));
        });
    }

    @Resetter
    public static void reset() {
        FusedLocationStandIn.LISTENERS.clear();
    }
}
