/*
 * Carries an order through completion to its invoice and to feedback on the customer, checking
 * shown texts and the orders stored in the driver's backend. complete() is the shared start: it
 * accepts the order through a direct backend call, moves its stored status on, opens the
 * active-delivery screen and taps the job button, leaving app.current on the completion screen.
 * Later clicks act on whatever screen app.current points to, so the invoice submit must come
 * before the feedback steps. order() returns the stored order object itself, so changes made
 * through it before a launch are what the screens load.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import com.faras.deliveryman.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 10: completing a delivery opens its invoice, then feedback on the customer. */
@RunWith(RobolectricTestRunner.class)
public class CompleteOrderActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        app.signIn();
    }

    @Test
    public void invoiceThenFeedback() {
        // The cash order's invoice shows its total, the payment type and the pay-cash note.
        complete("r-2");
        List<String> invoice = AppDriver.texts(app.current);
        assertTrue(invoice.toString(), invoice.containsAll(List.of("$8.63", "Cash", string(R.string.msg_pay_cash))));

        app.click(R.id.btnInvoiceSubmit);
        // Submitting the invoice marks it shown on the stored order and moves on to feedback on
        // the customer.
        assertTrue(order("r-2").get("is_provider_show_invoice").getAsBoolean());
        assertTrue(AppDriver.texts(app.current).contains("Abdi Warsame"));
        this.<RatingBar>view(R.id.ratingBarFeedback).setRating(4);
        app.type(R.id.etFeedbackReview, "Friendly and quick");
        app.click(R.id.btnSubmitFeedback);
        JsonObject order = order("r-2");
        assertEquals(4.0, order.get("provider_rating_to_user").getAsDouble(), 0);
        assertEquals("Friendly and quick", order.get("provider_review_to_user").getAsString());
        // Once feedback is saved, the app goes on to the available deliveries screen.
        assertEquals(AvailableDeliveryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cardInvoiceShowsThePromoRowAndBackLeadsToTheDeliveries() {
        // Changes the stored bill before completing, so the invoice is built with the added promo
        // amount.
        JsonObject bill = order("r-1").getAsJsonObject("order_payment");
        bill.addProperty("promo_payment", 1.5);
        order("r-1").addProperty("is_confirmation_code_required_at_complete_delivery", false);
        complete("r-1");
        List<String> invoice = AppDriver.texts(app.current);
        assertTrue(invoice.toString(), invoice.containsAll(List.of(string(R.string.text_card), "$21.07",
                string(R.string.text_promo), "$1.50", string(R.string.msg_pay_other))));

        // Back from the invoice leads to the available deliveries screen.
        app.current.onBackPressed();
        assertEquals(AvailableDeliveryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsARatingAndIsTakenOnlyOnce() {
        complete("r-2");
        app.click(R.id.btnInvoiceSubmit);
        // Submitting with no rating is refused by toast and writes nothing to the order.
        app.click(R.id.btnSubmitFeedback);
        assertEquals(string(R.string.msg_plz_give_rating), ShadowToast.getTextOfLatestToast());
        assertFalse(order("r-2").has("provider_rating_to_user"));

        // Rates the order straight through the backend, so the screen's own submit then meets an
        // order that is already rated.
        JsonObject body = new JsonObject();
        body.addProperty("provider_id", "p-1");
        body.addProperty("server_token", "session-token");
        body.addProperty("request_id", "r-2");
        body.addProperty("provider_rating_to_user", 5);
        assertTrue(app.backend.call("rating_to_user", body).get("success").getAsBoolean());
        this.<RatingBar>view(R.id.ratingBarFeedback).setRating(2);
        app.click(R.id.btnSubmitFeedback);
        // The second rating is refused with the error_code_653 message, and the first rating of 5
        // stays stored.
        assertEquals(string(R.string.error_code_653), ShadowToast.getTextOfLatestToast());
        assertEquals(5.0, order("r-2").get("provider_rating_to_user").getAsDouble(), 0);
        // No screen is started after the refusal.
        assertNull(nextStarted());
    }

    @Test
    public void anInvoiceLeftUnseenOpensFromTheActiveDeliveries() {
        // complete() leaves the invoice unsubmitted, so the order still waits for it among the
        // active deliveries.
        complete("r-2");
        app.launch(AvailableDeliveryActivity.class, new Intent());
        ((TabLayout) app.view(R.id.deliveryTabsLayout)).getTabAt(1).select();
        RecyclerView list = app.view(R.id.rcvActiveDelivery);
        // Idles at most 20 times, stopping once a row has loaded, so a list that never fills fails
        // at tapRow instead of looping.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 0; i++) app.idle();
        app.tapRow(list, 0);
        assertEquals(CompleteOrderActivity.class, app.follow().getClass());
        assertTrue(AppDriver.texts(app.current).containsAll(List.of("$8.63", "Cash")));
    }

    @Test
    public void invoiceAndFeedbackCallsThatFailOrAreRefusedLeaveNoSpinner() {
        // Extras under BUNDLE that open the completion screen straight on the invoice of r-2.
        android.os.Bundle data = new android.os.Bundle();
        data.putBoolean("GO_TO_INVOICE", true);
        data.putString("request_id", "r-2");
        // assertFailed maps -1 to the 502 message and 500 to the 500 message.
        for (int outage : new int[] {-1, 500}) { // the invoice is loaded, then submitted
            app.backend.outage = outage;
            app.launch(CompleteOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), CompleteOrderActivity.class).putExtra("BUNDLE", data));
            assertFailed(outage);
        }
        // Outage 0 lets calls through again so complete() can succeed.
        app.backend.outage = 0;
        complete("r-2");
        for (int outage : new int[] {-1, 500}) {
            app.backend.outage = outage;
            // A failed submit leaves app.current on the invoice, so the same button is clicked
            // again for the next outage.
            app.click(R.id.btnInvoiceSubmit);
            assertFailed(outage);
        }
        app.backend.outage = 0;
        // A working submit moves on to feedback, where only the feedback call is then made to
        // fail.
        app.click(R.id.btnInvoiceSubmit);
        this.<RatingBar>view(R.id.ratingBarFeedback).setRating(4);
        app.backend.outage = -1;
        app.click(R.id.btnSubmitFeedback);
        assertFailed(-1);
    }

    private void assertFailed(int outage) {
        // Negative outages are reported with the 502 message, any other with the 500 message.
        AppDriver.assertToldAndFreed(outage < 0 ? R.string.http_error_502 : R.string.http_error_500);
    }

    /** Accepts the order through the stub, brings it to the destination and completes it from its screen. */
    private void complete(String id) {
        // Sends delivery_status 11 through set_request_status as provider p-1 with the signed-in
        // session token; the call must succeed.
        JsonObject body = new JsonObject();
        body.addProperty("provider_id", "p-1");
        body.addProperty("server_token", "session-token");
        body.addProperty("request_id", id);
        body.addProperty("delivery_status", 11);
        assertTrue(app.backend.call("set_request_status", body).get("success").getAsBoolean());
        // The next status, 21, is written on the stored order directly rather than through a call.
        order(id).addProperty("delivery_status", 21);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDeliveryActivity.class);
        intent.putExtra("order_id", id);
        app.launch(ActiveDeliveryActivity.class, intent);
        app.click(R.id.btnJobStatus);
        // follow() must land on the completion screen, which is then the current screen for the
        // caller.
        assertEquals(CompleteOrderActivity.class, app.follow().getClass());
    }

    private <V extends android.view.View> V view(int id) {
        return app.view(id);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Linear search of the backend's orders by _id; an unknown id fails the test with an
     * AssertionError naming it.
     */
    private JsonObject order(String id) {
        for (JsonElement e : app.backend.list("orders")) if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new AssertionError(id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
