// Play services host stand-in for Robolectric: the maps SDK initializes without the host.
package com.veldedor.stubs.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MapsInitializer.class)
public class ShadowMapsInitializer {

    @Implementation
    protected static int initialize(Context context) {
        // Fixed SUCCESS, host or not.
        return ConnectionResult.SUCCESS;
    }
}
