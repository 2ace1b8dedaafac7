/*
 * Robolectric tests for the screen that lists available deliveries in a pending tab and an active
 * tab, run through AppDriver against the stub backend with the first provider signed in and
 * online. A test opens the list, waits for it to load, taps a row as a finger does, and follows to
 * the delivery screen it starts to accept or reject the delivery there. It then checks the stub's
 * order records and reopens the list to see the change. Failure cases edit the stub data or set
 * its outage before acting.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.veldedor.adapter.TabPagerAdapter;
import com.veldedor.fragment.ActiveDeliveryFragment;
import com.veldedor.fragment.PendingDeliveryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 8: the available deliveries, pending and active, and accepting or rejecting one. */
@RunWith(RobolectricTestRunner.class)
public class AvailableDeliveryActivityTest {
    private AppDriver app;
    private AvailableDeliveryActivity deliveries;

    @Before
    public void setUp() {
        app = new AppDriver();
        // This is set before signing in so the pending list has orders to show; the offline case
        // turns it off again.
        app.backend.list("providers").get(0).getAsJsonObject().addProperty("is_online", true);
        app.signIn();
    }

    private JsonObject order(String id) {
        // A linear scan over the stub's orders by _id, giving null when none matches.
        for (int i = 0; i < app.backend.list("orders").size(); i++) {
            JsonObject o = app.backend.list("orders").get(i).getAsJsonObject();
            if (o.get("_id").getAsString().equals(id)) return o;
        }
        return null;
    }

    private void open() {
        deliveries = app.launch(AvailableDeliveryActivity.class, new Intent());
        waitFor(R.id.rcvPendingDelivery);
    }

    /** Waits until the list has been loaded (the pending tab loads from a scheduler thread). */
    private RecyclerView waitFor(int listId) {
        RecyclerView list = app.view(listId);
        // The empty image sits in the list's grandparent view, and its showing ends the wait just
        // as loaded rows do, so an empty list does not run through every round.
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.ivEmpty);
        // At most 20 rounds, each idle waiting up to 3 seconds.
        for (int i = 0; i < 20 && list.getAdapter().getItemCount() == 0 && empty.getVisibility() != View.VISIBLE; i++) {
            app.idle();
        }
        return list;
    }

    private List<String> shown(int listId) {
        return AppDriver.texts(app.view(listId));
    }

    /** Taps a row of the list as a finger does, and opens the delivery it starts. */
    private ActiveDeliveryActivity tapRow(int listId, int position) {
        app.tapRow(app.view(listId), position);
        // After follow the delivery screen is current in the driver, so app.view finds its
        // buttons.
        return (ActiveDeliveryActivity) app.follow();
    }

    @Test
    public void acceptingAPendingDeliveryMovesItToTheActiveTab() {
        open();
        assertTrue(shown(R.id.rcvPendingDelivery).contains("Hamar Market"));
        assertTrue(shown(R.id.rcvPendingDelivery).contains("Bakaaro Bakery"));

        tapRow(R.id.rcvPendingDelivery, 0);
        assertTrue(app.view(R.id.btnAcceptOrder).isShown());
        // Accepting sets p-1 as the provider and status 11 in the stub, and shows the status
        // panel.
        app.click(R.id.btnAcceptOrder);
        assertEquals("p-1", order("r-1").get("provider_id").getAsString());
        assertEquals(11, order("r-1").get("delivery_status").getAsInt());
        assertTrue(app.view(R.id.llUpdateStatus).isShown());

        // Reopening makes a new list screen that loads again: the accepted order has left the
        // pending tab and shows under the second tab, whose row opens the same order.
        open();
        assertFalse(shown(R.id.rcvPendingDelivery).contains("Hamar Market"));
        ((TabLayout) app.view(R.id.deliveryTabsLayout)).getTabAt(1).select();
        waitFor(R.id.rcvActiveDelivery);
        assertTrue(shown(R.id.rcvActiveDelivery).contains("Hamar Market"));
        assertEquals("r-1", tapRow(R.id.rcvActiveDelivery, 0).getIntent().getStringExtra("order_id"));
    }

    @Test
    public void rejectingADeliveryTakesItOffThePendingList() {
        open();
        ActiveDeliveryActivity delivery = tapRow(R.id.rcvPendingDelivery, 1);
        // Rejecting row 1, the order r-2, adds p-1 to its rejected providers, leaves it with no
        // provider and finishes the delivery screen.
        app.click(R.id.btnRejectOrder);
        assertTrue(order("r-2").getAsJsonArray("rejected_provider_ids").toString().contains("\"p-1\""));
        assertTrue(order("r-2").get("provider_id").isJsonNull());
        assertTrue(delivery.isFinishing());

        open();
        assertFalse(shown(R.id.rcvPendingDelivery).contains("Bakaaro Bakery"));
        assertTrue(shown(R.id.rcvPendingDelivery).contains("Hamar Market"));
    }

    @Test
    public void aDeliveryTakenMeanwhileCannotBeAcceptedAndOfflineShowsNone() {
        open();
        tapRow(R.id.rcvPendingDelivery, 0);
        // Another provider takes r-1 in the stub after its screen is open, so accepting fails with
        // the 651 message and p-2 stays.
        order("r-1").addProperty("provider_id", "p-2");
        order("r-1").addProperty("delivery_status", 11);
        app.click(R.id.btnAcceptOrder);
        assertEquals("p-2", order("r-1").get("provider_id").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_code_651), ShadowToast.getTextOfLatestToast());

        app.backend.list("providers").get(0).getAsJsonObject().addProperty("is_online", false);
        // Offline, the list screen shows the empty image and hides the list.
        open();
        assertEquals(View.VISIBLE, app.view(R.id.ivEmpty).getVisibility());
        assertEquals(View.GONE, app.view(R.id.rcvPendingDelivery).getVisibility());
    }

    @Test
    public void aNewListViewShowsTheListAndALostNetworkStopsTheRefresh() throws Exception {
        open();
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) app.view(R.id.deliveryViewpager)).getAdapter();
        PendingDeliveryFragment pending = (PendingDeliveryFragment) tabs.getItem(0);
        ActiveDeliveryFragment active = (ActiveDeliveryFragment) tabs.getItem(1);
        // The pager's own way of taking a page's view down and making it anew.
        deliveries.getSupportFragmentManager().beginTransaction().detach(pending).commitNow();
        deliveries.getSupportFragmentManager().beginTransaction().attach(pending).commitNow();
        // The refresh must fill the view made anew, and its rows must still open their order.
        pull(pending.refreshLayout);
        assertTrue(shown(R.id.rcvPendingDelivery).contains("Hamar Market"));
        assertEquals("r-1", tapRow(R.id.rcvPendingDelivery, 0).getIntent().getStringExtra("order_id"));

        // follow made the delivery screen current, so the list screen is set back for the driver's
        // lookups.
        app.current = deliveries;
        // With outage -1 a failed refresh must stop the spinner on each tab and toast the 502
        // message.
        app.backend.outage = -1;
        pull(pending.refreshLayout);
        assertFalse(pending.refreshLayout.isRefreshing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_error_502), ShadowToast.getTextOfLatestToast());
        pull(active.refreshLayout);
        assertFalse(active.refreshLayout.isRefreshing());
        // The order status broadcast sent during the outage must leave no dialog showing.
        deliveries.sendBroadcast(new Intent("veldedor.provider.ORDER_STATUS").setPackage(deliveries.getPackageName()));
        app.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pulls the list down as a finger does: the layout spins and calls its refresh listener. */
    private void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) does not call the listener, so the listener is read from the private
        // mListener field and called as a real pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        app.idle();
    }
}
