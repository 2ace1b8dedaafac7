// Play services host stand-in for Robolectric: a GoogleMap that keeps its markers and camera and
// draws nothing. A camera animation ends (onFinish) after its duration on the main looper, or is
// cancelled (onCancel) by the next camera change.
package com.veldedor.stubs.gms;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This map draws nothing; the camera and marker calls below are the only ones given working
 * bodies.
 */
@Implements(GoogleMap.class)
public class ShadowGoogleMap {

    View mapView;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private GoogleMap.CancelableCallback animationCallback;
    private Runnable animationEnd;

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = StandInDelegates.make(Marker.class);
        Shadow.<ShadowMarker>extract(marker).place(options, markers);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return camera;
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        stopAnimation();
        camera = ShadowCameraUpdateFactory.apply(update, camera, mapView);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        // The camera jumps to its target at once, so unlike on the real map, getCameraPosition
        // never shows an in-between position while the animation runs.
        moveCamera(update);
        animationCallback = callback;
        animationEnd = () -> {
            animationEnd = null;
            animationCallback = null;
            if (callback != null) {
                callback.onFinish();
            }
        };
        main.postDelayed(animationEnd, durationMs);
    }

    @Implementation
    protected void stopAnimation() {
        if (animationEnd != null) {
            main.removeCallbacks(animationEnd);
            animationEnd = null;
            GoogleMap.CancelableCallback callback = animationCallback;
            animationCallback = null;
            if (callback != null) {
                main.post(callback::onCancel);
            }
        }
    }
}
