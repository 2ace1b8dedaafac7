/*
 * Covers what the stub backend pushes to a signed-in provider and the device token sent with a
 * login. Backend calls such as offerOrder, cancelByStore and approveProvider change the stub's
 * state and push to the app. app.idle then lets the app handle the push before the test asserts on
 * dialogs, timers or the next screen. provider is read from the seed's providers list rather than
 * from signIn, so a test can change it before signing in.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.veldedor.component.OrderAlertDialog;
import com.veldedor.stubs.push.PushHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/** Job 20: what the stub backend pushes (new orders, a store's cancel, an approval) and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private AppDriver app;
    private JsonObject provider;

    @Before
    public void setUp() {
        app = new AppDriver();
        // The seed's first provider, the one signIn uses and whose id the tests pass as p-1.
        provider = app.backend.list("providers").get(0).getAsJsonObject();
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void anOrderOfferedOnTheHomeShowsTheAlertAndViewOpensAvailableDeliveries() {
        app.signIn();
        app.launch(HomeActivity.class, new Intent());
        // Takes the provider online from the home before the order is offered, as the start
        // command does.
        app.click(R.id.switchGoOffline);
        // Offers the seed's second store order, which the stub pushes to the app.
        app.backend.offerOrder(app.backend.list("orders").get(1).getAsJsonObject());
        app.idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        // The push must open the app's own order alert dialog, and it must still be showing.
        assertTrue(alert instanceof OrderAlertDialog && alert.isShowing());
        List<String> shown = AppDriver.texts(alert.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Bakaaro Bakery: Bakaaro Market, Mogadishu"));
        // The count line is built from the msg_new_delivery_requests format with 3.
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.msg_new_delivery_requests, 3)));
        alert.findViewById(R.id.btnOrderAlertView).performClick();
        // The alert's View button opens the available deliveries list.
        assertEquals(AvailableDeliveryActivity.class, app.follow().getClass());
    }

    @Test
    public void aDegDegOrderOfferedOpensOnTheHomesStartCountsDownAndIsRefusedWhenTimeRunsOut() {
        // Marked online before signing in, and the order is offered before the home starts, so the
        // home goes straight to the active delivery.
        provider.addProperty("is_online", true);
        app.signIn();
        JsonObject order = app.backend.offerOrder(app.backend.list("degdeg_orders").get(0).getAsJsonObject());
        app.launch(HomeActivity.class, new Intent());
        assertEquals(ActiveDeliveryActivity.class, app.follow().getClass());

        // After 10 of the countdown's seconds, the label, with its trailing s stripped, must read
        // between 41 and 50.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(10));
        int left = Integer.parseInt(text(R.id.tvOrderRemainTime).replace("s", ""));
        assertTrue(left > 40 && left <= 50);
        // Only the remaining-time label counts; the accept timer stays blank.
        assertEquals("", text(R.id.tvOrderAcceptTimer));
        // 51 more seconds run past the at most 50 that were left, so the order is refused for p-1
        // and the home is started again.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(51));
        app.idle();
        assertTrue(order.getAsJsonArray("rejected_provider_ids").contains(new JsonPrimitive("p-1")));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aStoresCancelBringsTheProviderFromTheActiveDeliveryBackHome() {
        app.signIn();
        JsonObject body = new JsonObject();
        body.addProperty("provider_id", "p-1");
        body.addProperty("server_token", "session-token");
        body.addProperty("request_id", "r-1");
        // Sets request r-1's status through the backend's own call first; the reply must report
        // success before the active-delivery screen opens on it.
        body.addProperty("delivery_status", 11);
        assertTrue(app.backend.call("set_request_status", body).get("success").getAsBoolean());
        app.launch(ActiveDeliveryActivity.class, new Intent().putExtra("order_id", "r-1"));

        // The store's cancel is pushed, and the app must leave the active delivery for the home.
        app.backend.cancelByStore("r-1");
        app.idle();
        assertEquals(HomeActivity.class, app.follow().getClass());
    }

    @Test
    public void anAdminsApprovalTurnsTheHomesApprovalNoticeOff() {
        // Unapproved at sign-in, so the home shows its not-approved notice.
        provider.addProperty("is_approved", false);
        app.signIn();
        app.launch(HomeActivity.class, new Intent());
        assertTrue(app.view(R.id.llNotApproved).isShown());

        // The approval push reopens the home, and the notice is then hidden.
        app.backend.approveProvider("p-1", true);
        app.idle();
        assertEquals(HomeActivity.class, app.follow().getClass());
        assertFalse(app.view(R.id.llNotApproved).isShown());
    }

    @Test
    public void aNewTokenReachesTheBackendWithTheNextLogin() {
        // The token is issued before the app starts, so the login that follows is the first to
        // carry it.
        String token = PushHost.newToken();
        app.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(LoginActivity.class, app.follow().getClass());
        app.type(R.id.etLoginEmail, "ayaan@veldedor.test");
        app.type(R.id.etLoginPassword, "secret123");
        app.click(R.id.btnLogin);
        // The login stores the token on the provider's backend record.
        assertEquals(token, provider.get("device_token").getAsString());
    }
}
