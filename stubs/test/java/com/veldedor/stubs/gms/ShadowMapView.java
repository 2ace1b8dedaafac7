// Play services host stand-in for Robolectric: a MapView whose map (ShadowGoogleMap) keeps its
// markers and camera but draws nothing; its lifecycle never reaches for the host.
package com.veldedor.stubs.gms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {

    @RealObject
    private MapView realMapView;
    private GoogleMap map;

    /**
     * These lifecycle methods are empty, where the real view drives its map by them; the map here
     * is ready without onCreate.
     */
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    protected void onStart() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onStop() {
    }

    @Implementation
    protected void onDestroy() {
    }

    /** Hands this view's map to the callback on the main looper. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = StandInDelegates.make(GoogleMap.class);
            Shadow.<ShadowGoogleMap>extract(map).mapView = realMapView;
        }
        return map;
    }
}
