// Play services host stand-in for Robolectric: a map marker that keeps its position, icon and
// rotation, and leaves its map when removed.
package com.veldedor.stubs.gms;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.List;

@Implements(Marker.class)
public class ShadowMarker {

    @RealObject
    private Marker realMarker;
    private List<Marker> mapMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;

    /**
     * Only position, icon and rotation are kept; other options such as the title are dropped,
     * unlike on the real map.
     */
    void place(MarkerOptions options, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        position = options.getPosition();
        icon = options.getIcon();
        rotation = options.getRotation();
    }

    /** The marker's icon (Marker has no getter for it). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Implementation
    protected LatLng getPosition() {
        return position;
    }

    @Implementation
    protected void setPosition(LatLng position) {
        this.position = position;
    }

    @Implementation
    protected void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    @Implementation
    protected float getRotation() {
        return rotation;
    }

    @Implementation
    protected void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Implementation
    protected void remove() {
        mapMarkers.remove(realMarker);
    }
}
