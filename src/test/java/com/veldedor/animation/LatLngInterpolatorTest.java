/*
 * Checks the linear interpolator: fractions 0 and 1 give the end points, 0.5 gives the midpoint of
 * both coordinates, and longitudes across the 180 meridian take the 20-degree way.
 */
package com.veldedor.animation;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class LatLngInterpolatorTest {

    private final LatLngInterpolator interpolator = new LatLngInterpolator.Linear();

    @Test
    public void stepsInAStraightLineAndTakesTheShortWayAcrossTheDateLine() {
        LatLng start = new LatLng(2.0, 45.0);
        LatLng end = new LatLng(4.0, 46.0);
        assertEquals(start, interpolator.interpolate(0f, start, end));
        assertEquals(end, interpolator.interpolate(1f, start, end));
        // The midpoint is (2 + 4) / 2 = 3 and (45 + 46) / 2 = 45.5.
        LatLng middle = interpolator.interpolate(0.5f, start, end);
        assertEquals(3.0, middle.latitude, 1e-9);
        assertEquals(45.5, middle.longitude, 1e-9);

        // From 170 E to 170 W the marker moves 20 degrees east, not 340 degrees west.
        LatLng quarter = interpolator.interpolate(0.25f, new LatLng(0, 170), new LatLng(0, -170));
        assertEquals(175.0, quarter.longitude, 1e-9);
        // At 0.75 the marker is 15 degrees east of 170, at 185, which comes back wrapped as -175.
        LatLng past = interpolator.interpolate(0.75f, new LatLng(0, 170), new LatLng(0, -170));
        assertEquals(-175.0, past.longitude, 1e-9);
    }
}
