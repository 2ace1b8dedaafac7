// Play services host stand-in for Robolectric: camera updates made without the host; a map
// (ShadowGoogleMap) applies them to its camera.
package com.veldedor.stubs.gms;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each factory call files its change under a fresh CameraUpdate in a weak map, and apply looks it
 * up so ShadowGoogleMap can move its camera; the library's factory needs the Maps SDK initialised
 * first.
 */
@Implements(CameraUpdateFactory.class)
public class ShadowCameraUpdateFactory {

    private interface Change {
        CameraPosition apply(CameraPosition camera, View mapView);
    }

    private static final Map<CameraUpdate, Change> CHANGES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Fixed here; the library's top zoom varies with map type and place.
     */
    private static final float MAX_ZOOM = 21f;

    static CameraPosition apply(CameraUpdate update, CameraPosition camera, View mapView) {
        return CHANGES.get(update).apply(camera, mapView);
    }

    private static CameraUpdate update(Change change) {
        CameraUpdate update = StandInDelegates.make(CameraUpdate.class);
        CHANGES.put(update, change);
        return update;
    }

    @Implementation
    protected static CameraUpdate newCameraPosition(CameraPosition position) {
        return update((camera, mapView) -> position);
    }

    /** Centres the bounds with the largest zoom that fits them, padding inside, in the map view. */
    @Implementation
    protected static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return update((camera, mapView) -> {
            int width = mapView == null ? 0 : mapView.getWidth();
            int height = mapView == null ? 0 : mapView.getHeight();
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occured for the map view.");
            }
            if (width <= 2 * padding || height <= 2 * padding) {
                throw new IllegalStateException("View size is too small after padding is applied.");
            }
            double longitudes = bounds.northeast.longitude - bounds.southwest.longitude;
            double latitudes = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude);
            double world = 256 * mapView.getResources().getDisplayMetrics().density;
            double zoomX = log2((width - 2 * padding) / (world * (longitudes < 0 ? longitudes + 360 : longitudes) / 360));
            double zoomY = log2((height - 2 * padding) / (world * latitudes / (2 * Math.PI)));
            float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
            return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
        });
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
