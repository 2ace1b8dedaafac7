/*
 * Checks the background location service. setUp signs in and places a fix as the passive
 * provider's last known location, and the service is expected to send that fix. startService runs
 * the service with the start-foreground action and polls for up to five seconds of wall-clock
 * time. It stops early once the backend record has a "location" or the service has stopped itself.
 * One test expects the coordinates as a [latitude, longitude] array and a foreground notification
 * titled with the app name. The other expects an offline provider to stop the service with nothing
 * sent.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;
import com.veldedor.logging.SessionManager;
import com.veldedor.service.VeldedorUpdateLocationAndOrderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 19: the background service sends the location while online, with its notification. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private AppDriver app;
    private JsonObject provider;

    @Before
    public void setUp() {
        app = new AppDriver();
        // The provider returned by signIn is the backend record whose "location" the service
        // writes.
        provider = app.signIn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(2.0371);
        fix.setLongitude(45.3438);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The expected coordinates below come from this fix.
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);
    }

    /** Runs the service as the home starts it, and waits a little for its first tick. */
    private ServiceController<VeldedorUpdateLocationAndOrderService> startService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VeldedorUpdateLocationAndOrderService.class)
                .setAction("veldedor.provider.startforeground");
        ServiceController<VeldedorUpdateLocationAndOrderService> service =
                Robolectric.buildService(VeldedorUpdateLocationAndOrderService.class, intent).create().startCommand(0, 1);
        // If neither condition is met within 5000 ms, the loop just returns and the caller's
        // assertions fail.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !provider.has("location")
                && !shadowOf(service.get()).isStoppedBySelf()) {
            app.idle();
        }
        return service;
    }

    @Test
    public void goingOnlineStartsTheServiceThatSendsTheLocation() {
        app.launch(HomeActivity.class, new Intent());
        app.click(R.id.switchGoOffline);
        // Robolectric only records this start request and does not run the service, so
        // startService runs it separately below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VeldedorUpdateLocationAndOrderService.class.getName(), started.getComponent().getClassName());
        assertTrue(provider.get("is_online").getAsBoolean());

        ServiceController<VeldedorUpdateLocationAndOrderService> service = startService();
        // Index 0 of the stored array is the latitude and index 1 the longitude.
        assertEquals(2.0371, provider.getAsJsonArray("location").get(0).getAsDouble(), 1e-6);
        assertEquals(45.3438, provider.getAsJsonArray("location").get(1).getAsDouble(), 1e-6);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.current.getString(R.string.app_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
        service.destroy();
    }

    @Test
    public void offlineProviderStopsTheServiceWithoutSending() {
        // Setting offline in the session before the service starts makes it stop itself without
        // sending.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setIsProviderOnline(false);
        ServiceController<VeldedorUpdateLocationAndOrderService> service = startService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(provider.has("location"));
    }
}
