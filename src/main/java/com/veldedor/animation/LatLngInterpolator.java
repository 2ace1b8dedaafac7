package com.veldedor.animation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the point a marker has reached at a fraction of its move between two positions.
 */
public interface LatLngInterpolator {

    /**
     * A fraction of 0 gives a and 1 gives b.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight-line steps in latitude and longitude. The longitude takes the short way round, so a
     * move across the 180th meridian does not circle the globe.
     */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                // From 170 to -170 the delta is -340 and becomes +20, so a fraction of 0.5 gives
                // 180, not 0. LatLng wraps longitudes beyond 180 back into range.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
