/*
 * Drives HomeActivity through AppDriver against its in-memory backend and checks the home screen
 * of a signed-in provider. Each test holds the first seeded provider as a JsonObject. The
 * assertions rely on it being the same record the backend serves and updates, so the app's writes
 * (is_online) and the test's edits (is_approved, server_token) are seen on both sides. Broadcasts,
 * location fixes and map markers go through Robolectric shadows and the project's map shadows, and
 * each step is followed by an idle so the app's work finishes before anything is asserted. The
 * tests cover going online and offline, deg-deg orders, the new-order alert, approval and stale
 * sessions, and early fixes with network failures.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.faras.deliveryman.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.veldedor.component.OrderAlertDialog;
import com.veldedor.fragment.HomeFragment;
import com.veldedor.stubs.gms.ShadowGoogleMap;
import com.veldedor.stubs.gms.ShadowMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Job 7: the home screen of a signed-in provider. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private AppDriver app;
    private JsonObject provider;

    @Before
    public void setUp() {
        // A fresh driver for each test, so backend state changed in one test is not seen by the
        // next.
        app = new AppDriver();
        // Index 0 is the seed's first provider, the account that sign-in and the assertions on
        // is_online work with.
        provider = app.backend.list("providers").get(0).getAsJsonObject();
    }

    /**
     * Resolved against the application, so expected text follows the same locale the screens use.
     */
    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * Restricting the intent to the app's own package sends it only to the app's receivers. The
     * idle then lets the receiver's work run before the caller asserts.
     */
    private void broadcast(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        app.idle();
    }

    /**
     * The push payload is a Bundle under "new_order". push_data1 is the text the alert shows and
     * push_data2 is the request count as a string. A count of "0" gives no alert, and "2" gives
     * the formatted message with 2.
     */
    private Intent newOrder(String data, String count) {
        Bundle push = new Bundle();
        push.putString("push_data1", data);
        push.putString("push_data2", count);
        return new Intent("veldedor.provider.NEW_ORDER").putExtra("new_order", push);
    }

    @Test
    public void goingOnlineShowsRequestsDegDegOrdersAndOwnLocation() {
        app.signIn();
        HomeActivity home = app.launch(HomeActivity.class, new Intent());
        // Before the switch is used, the provider is offline: the offline view is shown, accepting
        // jobs is disabled and the count is "0".
        assertEquals(string(R.string.text_go_online), text(R.id.tvOnlineStatus));
        assertTrue(app.view(R.id.tvOfflineView).isShown());
        assertFalse(app.view(R.id.switchAcceptJob).isEnabled());
        assertEquals("0", text(R.id.tvAvailableDelivers));

        // Turning the switch on sends the online state to the backend, which stores is_online on
        // the shared record.
        app.click(R.id.switchGoOffline);
        assertTrue(provider.get("is_online").getAsBoolean());
        assertEquals(string(R.string.text_go_offline), text(R.id.tvOnlineStatus));
        assertFalse(app.view(R.id.tvOfflineView).isShown());
        assertTrue(app.view(R.id.switchAcceptJob).isEnabled());
        // An ORDER_STATUS broadcast with no extras makes the home reload its count, which is 2 for
        // the seed.
        broadcast(new Intent("veldedor.provider.ORDER_STATUS"));
        assertEquals("2", text(R.id.tvAvailableDelivers));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(2.0412);
        here.setLongitude(45.3380);
        here.setTime(System.currentTimeMillis());
        // The fix reaches the app through the shadowed LocationManager. The map should then hold
        // exactly one marker at these coordinates, within 1e-6.
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(here);
        app.idle();
        ShadowMapView mapView = Shadow.extract((MapView) app.view(R.id.homeMapView));
        // The MapView's shadow gives the map, and that map's own shadow lists the markers the app
        // added.
        List<Marker> markers = Shadow.<ShadowGoogleMap>extract(mapView.getMap()).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(2.0412, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(45.3380, markers.get(0).getPosition().longitude, 1e-6);

        app.click(R.id.switchGoOffline);
        assertFalse(provider.get("is_online").getAsBoolean());
        assertTrue(app.view(R.id.tvOfflineView).isShown());
    }

    @Test
    public void degDegOrdersOpenFromTheirList() {
        // Setting is_online before sign-in makes the home start online, which is when the deg-deg
        // entry is visible.
        provider.addProperty("is_online", true);
        app.signIn();
        HomeActivity home = app.launch(HomeActivity.class, new Intent());
        assertTrue(app.view(R.id.llDegDegorders).isShown());

        app.click(R.id.llDegDegorders);
        Dialog list = ShadowDialog.getLatestDialog();
        // The list dialog shows one row per seeded deg-deg order, and two known customer names are
        // checked among its texts.
        List<String> rows = AppDriver.texts(list.getWindow().getDecorView());
        assertTrue(rows.contains("Faadumo Nur"));
        assertTrue(rows.contains("Yasmin Ahmed"));
        // findViewById returns the first match in the dialog, so this taps the first row's view
        // button, which belongs to order d-1.
        list.findViewById(R.id.tvView).performClick();
        assertFalse(list.isShowing());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActiveDeliveryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d-1", open.getStringExtra("order_id"));
        assertTrue(open.getBooleanExtra("is_deg_deg_order", false));
        app.launch(ActiveDeliveryActivity.class, open);
        // Advancing the main looper clock by one second lets the delivery screen's countdown
        // update, so the remaining time ends in "s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.tvOrderRemainTime).endsWith("s"));
    }

    @Test
    public void newOrderAlertShowsTheCountAndOpensAvailableDeliveries() {
        app.signIn();
        HomeActivity home = app.launch(HomeActivity.class, new Intent());
        broadcast(newOrder("Hamar Market", "0"));
        // A count of "0" must not open an OrderAlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof OrderAlertDialog);

        broadcast(newOrder("Hamar Market", "2"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof OrderAlertDialog);
        assertTrue(alert.isShowing());
        List<String> shown = AppDriver.texts(alert.getWindow().getDecorView());
        assertTrue(shown.contains("Hamar Market"));
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.msg_new_delivery_requests, 2)));
        // A third push while the alert is open updates the same dialog instance instead of opening
        // another.
        broadcast(newOrder("Bakaaro Bakery", "3"));
        assertTrue(AppDriver.texts(alert.getWindow().getDecorView()).contains("Bakaaro Bakery"));

        alert.findViewById(R.id.btnOrderAlertView).performClick();
        assertFalse(alert.isShowing());
        // The start of the available-deliveries screen is read from the application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AvailableDeliveryActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void unapprovedProviderCannotGoOnlineAndAStaleSessionGoesToLogin() {
        provider.addProperty("is_approved", false);
        app.signIn();
        app.launch(HomeActivity.class, new Intent());
        // When is_approved is false, the approval notice shows, the online switch is disabled and
        // available deliveries cannot be tapped.
        assertTrue(app.view(R.id.llNotApproved).isShown());
        assertTrue(AppDriver.texts(app.current).contains(string(R.string.msg_admin_approval_pending)));
        assertFalse(app.view(R.id.switchGoOffline).isEnabled());
        assertFalse(app.view(R.id.llAvailableDelivery).isClickable());

        provider.addProperty("is_approved", true);
        app.signIn();
        app.launch(HomeActivity.class, new Intent());
        // Changing the backend's token after sign-in leaves the app with a token the backend no
        // longer accepts. The next request fails with error 999: the provider stays offline, a
        // toast is shown and login opens.
        provider.addProperty("server_token", "other-device");
        app.click(R.id.switchGoOffline);
        assertFalse(provider.get("is_online").getAsBoolean());
        assertEquals(string(R.string.text_go_online), text(R.id.tvOnlineStatus));
        assertEquals(string(R.string.error_code_999), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFixBeforeTheMapIsReadyAndALostNetworkOnTheSwitchLeaveAWorkingHome() {
        app.signIn();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The activity is built by hand instead of through app.launch, so a callback can be
        // registered after create and before the fragments start.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).create();
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                ((HomeFragment) f).onLocationChanged(here); // the fused provider's first fix, before onMapReady
            }
        }, false);
        // app.current is set by hand so the driver's view and click helpers find views in this
        // activity.
        app.current = controller.start().resume().visible().get();
        app.idle();

        // An outage of -1 makes the backend act as an unreachable network, which the app reports
        // as error 502. The progress dialog is closed and the switch state stays offline.
        app.backend.outage = -1;
        app.click(R.id.switchGoOffline);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(string(R.string.http_error_502), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.text_go_online), text(R.id.tvOnlineStatus));
    }
}
