/*
 * Checks the order history screen, its store-orders and deg-deg pages, and the order detail
 * screen, all fed from the driver's backend. Most tests set backend data first, through deliver()
 * or direct calls, then launch the activity, because the pages read history when they load. page()
 * switches the pager and returns that page's fragment view; pick() and refresh() act on those
 * views as a user would and idle so loads finish before the asserts. Outages set on the backend
 * make the next loads fail.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.faras.deliveryman.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Job 11: history of orders by date range, deg-deg history, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private AppDriver app;
    /**
     * Set by each test when it launches; page() and the filter icon read it, so it must be
     * launched before they are used.
     */
    private HistoryActivity history;

    @Before
    public void setUp() {
        app = new AppDriver();
        app.signIn();
    }

    /** The history's page: 0 the store orders, 1 the deg-deg orders. */
    private View page(int index) {
        history.viewPager.setCurrentItem(index);
        app.idle();
        return history.pagerAdapter.getItem(index).getView();
    }

    private void pick(View field, Calendar day) {
        // The field must open a DatePickerDialog, or the cast fails; the day is set and confirmed
        // as a user would.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    @Test
    public void deliveredOrderIsListedUnderTodayAndOpensItsDetail() {
        // One order delivered for p-1, dated today.
        app.backend.deliver("r-1", "p-1");
        history = app.launch(HistoryActivity.class, new Intent());

        RecyclerView list = page(0).findViewById(R.id.rcvOrderHistory);
        // Two items: a Today header and the order under it.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Today", AppDriver.texts(list.getChildAt(0)).get(0));
        List<String> row = AppDriver.texts(list.getChildAt(1));
        assertTrue(row.toString(), row.contains("Hamar Market") && row.contains("$21.07"));

        // The row's product area opens the order's detail screen.
        list.getChildAt(1).findViewById(R.id.llProduct).performClick();
        Activity detail = app.follow();
        assertEquals(HistoryDetailActivity.class, detail.getClass());
        List<String> texts = AppDriver.texts(detail);
        assertTrue(texts.toString(), texts.contains("Order #3001") && texts.contains("Hodan Yusuf")
                && texts.contains("Hodan District, Mogadishu") && texts.contains("$21.07") && texts.contains("$2.72"));
    }

    @Test
    public void dateRangeNarrowsTheOrdersAndResetShowsAllAgain() {
        app.backend.deliver("r-1", "p-1");
        history = app.launch(HistoryActivity.class, new Intent());
        View orders = page(0);
        // The toolbar's right icon shows the date filter; it is clicked again before each later
        // use of the filter.
        history.rightIcon.performClick();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.llDateFilter).getVisibility());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A range of only yesterday leaves out today's order, so the empty image shows in place of
        // the list.
        pick(orders.findViewById(R.id.tvFromDate), yesterday);
        pick(orders.findViewById(R.id.tvToDate), yesterday);
        orders.findViewById(R.id.tvApply).performClick();
        app.idle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ivEmpty).getVisibility());
        assertEquals(View.GONE, orders.findViewById(R.id.rcvOrderHistory).getVisibility());

        history.rightIcon.performClick();
        // Reset clears the range and shows all orders again, and applying with no range after it
        // keeps them shown.
        orders.findViewById(R.id.tvReset).performClick();
        app.idle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.rcvOrderHistory).getVisibility());
        history.rightIcon.performClick();
        orders.findViewById(R.id.tvApply).performClick();
        app.idle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.rcvOrderHistory).getVisibility());

        history.rightIcon.performClick();
        // Yesterday through today takes the order in again, with its header, giving two items.
        pick(orders.findViewById(R.id.tvFromDate), yesterday);
        pick(orders.findViewById(R.id.tvToDate), Calendar.getInstance());
        orders.findViewById(R.id.tvApply).performClick();
        app.idle();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.rcvOrderHistory).getVisibility());
        assertEquals(2, ((RecyclerView) orders.findViewById(R.id.rcvOrderHistory)).getAdapter().getItemCount());
    }

    @Test
    public void degDegHistoryShowsACompletedCourierOrder() {
        JsonObject step = new JsonObject();
        // Sends statuses 1 to 3 for d-1 as provider p-1; each step must succeed before the history
        // is launched.
        step.addProperty("provider_id", "p-1");
        step.addProperty("server_token", "session-token");
        step.addProperty("order_id", "d-1");
        for (int leaving = 1; leaving <= 3; leaving++) {
            step.addProperty("status", leaving);
            assertTrue(app.backend.call("update_deg_deg_order_status", step).get("success").getAsBoolean());
        }
        history = app.launch(HistoryActivity.class, new Intent());

        RecyclerView list = page(1).findViewById(R.id.rcvOrderHistory);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's view button opens a dialog of the order's details, read from its window's
        // views.
        list.getChildAt(0).findViewById(R.id.tvView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Order #7001") && texts.contains("Faadumo Nur")
                && texts.contains("61555444") && texts.contains("Documents"));
    }

    @Test
    public void degDegListShowsTheOrdersItsRowsOpenAfterARefreshAndAFilter() throws Exception {
        // Writes status 4 and this provider onto the seeded deg-deg order directly, so it shows
        // without any calls.
        JsonObject done = app.backend.list("degdeg_orders").get(0).getAsJsonObject();
        done.addProperty("status", 4);
        done.addProperty("provider_id", "p-1");
        history = app.launch(HistoryActivity.class, new Intent());
        View degDeg = page(1);
        // A copy with a new id and number is added after launch, so only the refresh can show it.
        JsonObject next = done.deepCopy();
        next.addProperty("_id", "d-2");
        next.addProperty("unique_id", 7002);
        app.backend.list("degdeg_orders").add(next);
        refresh(degDeg);
        RecyclerView list = degDeg.findViewById(R.id.rcvOrderHistory);
        assertEquals(2, list.getAdapter().getItemCount());
        app.tapRow(list, 1);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Order #7002"));

        // Applying the filter with no range still leaves the list shown.
        degDeg.findViewById(R.id.tvApply).performClick();
        app.idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, degDeg.findViewById(R.id.ivEmpty).getVisibility());
    }

    @Test
    public void failedRefreshStopsTheSpinnerAndSaysSo() throws Exception {
        history = app.launch(HistoryActivity.class, new Intent());
        for (int index = 0; index < 2; index++) {
            View page = page(index);
            // After each failure the spinner must be stopped and the matching message toasted.
            for (int outage : new int[]{500, -1}) {
                app.backend.outage = outage;
                refresh(page);
                assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.srlOrdersHistory)).isRefreshing());
                assertEquals(RuntimeEnvironment.getApplication().getString(outage < 0 ? R.string.http_error_502 : R.string.http_error_500),
                        ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Pulls the page's list down as a finger does: the spinner shows and the page reloads. */
    private void refresh(View page) throws Exception {
        SwipeRefreshLayout layout = page.findViewById(R.id.srlOrdersHistory);
        // The listener is read through reflection from SwipeRefreshLayout's private mListener
        // field; a library with another field name makes this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shows the spinner first, as a pull would, so the test can see the page stop it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        app.idle();
    }

    @Test
    public void emptyHistoryAndAnUnfinishedOrderShowNothing() {
        history = app.launch(HistoryActivity.class, new Intent());
        View orders = page(0);
        // With no deliveries, the orders page shows its empty image and the deg-deg list has no
        // rows.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ivEmpty).getVisibility());
        assertEquals(0, ((RecyclerView) page(1).findViewById(R.id.rcvOrderHistory)).getChildCount());

        // o-2 is an unfinished order: the detail screen toasts the error_code_404 message and
        // shows none of its customer's details.
        Intent open = new Intent().putExtra("order_id", "o-2");
        Activity detail = app.launch(HistoryDetailActivity.class, open);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_code_404), ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.texts(detail).contains("Hodan Yusuf"));
    }
}
