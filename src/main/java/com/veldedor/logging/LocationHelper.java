package com.veldedor.logging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * One Play services client per screen or service: the GoogleApiClient (location and Google
 * sign-in) whose connection events go to the listener, and the fused location provider for the
 * last known location and live updates.
 */
public class LocationHelper {

    /**
     * Receives the client's connection events and every live location update.
     */
    public interface LocationListener extends GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        void onLocationChanged(Location location);
    }

    /**
     * Called when the location settings check fails in a way the user cannot resolve.
     */
    public interface LocationRetryCallback {
        void onRetry();
    }

    /**
     * googleApiClient is public, so callers can use it directly, for example for sign-in, beyond
     * connect and disconnect.
     */
    public GoogleApiClient googleApiClient;
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationRequest locationRequest;
    private LocationListener locationListener;
    private boolean requestPending;

    /**
     * Only the newest location of each batch is forwarded. Updates that arrive while no listener
     * is set are dropped.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location != null && locationListener != null) {
                locationListener.onLocationChanged(location);
            }
        }
    };

    public LocationHelper(Context context) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        if (locationListener != null) {
                            locationListener.onConnected(bundle);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (locationListener != null) {
                            locationListener.onConnectionSuspended(cause);
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        if (locationListener != null) {
                            locationListener.onConnectionFailed(connectionResult);
                        }
                    }
                })
                .addApi(LocationServices.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // High accuracy, with a wanted interval of 5 seconds and updates never faster than every 2
        // seconds. The settings check in requestLocationWithRetry uses this same request.
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L)
                .setMinUpdateIntervalMillis(2000L)
                .build();
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Connects the client; onConnected follows. Does nothing while connected or connecting.
     */
    public void connect() {
        // This guard keeps repeated calls, such as the one in startLocationUpdates, from starting
        // a second connect.
        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * Stops live updates and disconnects the client.
     */
    public void disconnect() {
        // Live updates run through the fused client, not googleApiClient, so they must be removed
        // on their own before disconnecting.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        googleApiClient.disconnect();
    }

    /**
     * Starts live updates to the listener's onLocationChanged, and connects the client if it is
     * not yet connected.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // The update request does not wait for onConnected.
        connect();
        // Updates are delivered on the main looper, so onLocationChanged runs on the main thread.
        // The caller must already hold a location permission, because the lint check is
        // suppressed.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * The last known location, possibly null, handed to the listener on the main thread.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(Context context, OnSuccessListener<Location> onSuccessListener) {
        // The caller must hold a location permission. The result can be null, for example when no
        // location has been recorded yet.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(ContextCompat.getMainExecutor(context), onSuccessListener);
    }

    /**
     * Checks that the location settings allow this helper's request. When they do, the success
     * listener runs; when the user can fix them, the system dialog opens with requestCode; any
     * other failure calls the retry callback.
     */
    public void requestLocationWithRetry(final Activity activity, final int requestCode,
                                         OnSuccessListener<LocationSettingsResponse> onSuccessListener,
                                         final LocationRetryCallback retryCallback) {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        // Both outcomes are delivered on the main thread, so they can touch the activity's UI.
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnSuccessListener(ContextCompat.getMainExecutor(activity), onSuccessListener)
                .addOnFailureListener(ContextCompat.getMainExecutor(activity), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                                // Returning here keeps the retry callback from running while the
                                // dialog is open.
                                return;
                            } catch (IntentSender.SendIntentException sendException) {
                                // If the dialog cannot be launched, control falls through to the
                                // retry callback.
                                Logger.logError("LOCATION_HELPER", sendException);
                            }
                        }
                        // retryCallback is called without a null check, so callers must pass one.
                        retryCallback.onRetry();
                    }
                });
    }

    /**
     * This flag is only stored and read here. The class never sets it itself.
     */
    public boolean isRequestPending() {
        return requestPending;
    }

    public void setRequestPending(boolean requestPending) {
        this.requestPending = requestPending;
    }
}
