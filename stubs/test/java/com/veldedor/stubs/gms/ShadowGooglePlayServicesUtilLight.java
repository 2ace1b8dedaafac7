// Play services host stand-in for Robolectric: the services are installed and up to date.
package com.veldedor.stubs.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    /** Every availability check (GoogleApiAvailability included) ends here. */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // Fixed SUCCESS whatever minApkVersion; real checks can report missing services.
        return ConnectionResult.SUCCESS;
    }
}
