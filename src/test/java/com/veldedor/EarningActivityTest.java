/*
 * Checks the earnings screen's day and week pages against one order delivered today for p-1 in
 * setUp. page() switches the activity's view pager and returns the fragment's view from its
 * pagerAdapter, so tests hold the same page views that later date picks refresh. The week page
 * draws a seven-bar chart; todayIndex() finds today's bar and tap() sends a real down and up pair
 * so the chart's own touch handling picks it. Outages set on the driver's backend make the loads
 * that follow fail.
 */
package com.veldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.faras.deliveryman.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Job 12: a day's earnings, and a week's with its chart. */
@RunWith(RobolectricTestRunner.class)
public class EarningActivityTest {
    private AppDriver app;
    /**
     * The launched activity; its viewPager and pagerAdapter fields are read directly.
     */
    private EarningActivity earning;

    @Before
    public void setUp() {
        app = new AppDriver();
        app.signIn();
        app.backend.deliver("r-1", "p-1");
        earning = app.launch(EarningActivity.class, new Intent());
    }

    /** The page: 0 the day, 1 the week. */
    private View page(int index) {
        earning.viewPager.setCurrentItem(index);
        // Idles so the page's fragment has its view and data before the view is returned.
        app.idle();
        return earning.pagerAdapter.getItem(index).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The texts of the analytics row with this label. */
    private static List<String> analytic(View page, String label) {
        // Searches the grid's child views, so only rows currently laid out are found.
        ViewGroup grid = page.findViewById(R.id.rcvProviderAnalytic);
        for (int i = 0; i < grid.getChildCount(); i++) {
            List<String> row = AppDriver.texts(grid.getChildAt(i));
            if (row.contains(label)) return row;
        }
        throw new AssertionError(label + " not shown");
    }

    /** Taps a view at its centre, or at the given x, as a finger would. */
    private void tap(View view, float x, float y) {
        // Both events share the down time t, with the up 50 ms later at the same point, so the
        // chart reads a tap rather than a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.idle();
    }

    private static int todayIndex() {
        // Turns Calendar's Sunday 1 to Saturday 7 into a Monday-first index: Monday gives (2 + 5)
        // % 7 = 0, Sunday (1 + 5) % 7 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    @Test
    public void dayEarningShowsTodaysDelivery() {
        View day = page(0);
        // Today's delivery gives the shown total and price; the orders list shows the order's
        // number and total.
        assertEquals("$2.72", text(day, R.id.tvOrderTotal));
        assertEquals("3.40", text(day, R.id.tvPrice));
        assertTrue(analytic(day, "Total Orders").contains("1"));
        List<String> orders = AppDriver.texts(day.findViewById(R.id.rcvOrders));
        assertTrue(orders.toString(), orders.contains("5001") && orders.contains("21.07"));
    }

    @Test
    public void weekChartHasTodaysBarAndTappingItOpensThatDay() {
        View week = page(1);
        assertEquals("$2.72", text(week, R.id.tvOrderTotal));
        BarChart chart = week.findViewById(R.id.barChart);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        // Seven bars, one per weekday; only today's carries the day's earnings, the others are
        // zero.
        assertEquals(7, bars.getEntryCount());
        for (int i = 0; i < 7; i++) assertEquals(i == todayIndex() ? 2.72f : 0f, bars.getEntryForIndex(i).getY(), 0.001f);

        // The bars share the chart's width equally.
        tap(chart, chart.getWidth() * (todayIndex() + 0.5f) / 7f, chart.getHeight() / 2f);
        // Tapping a bar switches to the day page for that date.
        assertEquals(0, earning.viewPager.getCurrentItem());
        assertEquals("$2.72", text(page(0), R.id.tvOrderTotal));
    }

    @Test
    public void anotherDayOrWeekShowsItsOwnEarnings() {
        View day = page(0);
        Calendar lastWeek = Calendar.getInstance();
        // Seven days back there is no delivery, so the day page shows zero and no orders.
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);
        day.findViewById(R.id.tvOrderDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(lastWeek.get(Calendar.YEAR), lastWeek.get(Calendar.MONTH), lastWeek.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals("0.00", text(day, R.id.tvOrderTotal));
        assertTrue(analytic(day, "Total Orders").contains("0"));

        View week = page(1);
        week.findViewById(R.id.tvOrderDate).performClick();
        app.idle();
        Dialog weeks = ShadowDialog.getLatestDialog();
        weeks.findViewById(R.id.btnDialogAlertRight).performClick();
        // Confirming with no week picked is refused by toast and the dialog stays open.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_plz_select_date), ShadowToast.getTextOfLatestToast());
        assertTrue(weeks.isShowing());

        // Last year's weeks, newest first: its second newest week is always past.
        weeks.findViewById(R.id.ivMin).performClick();
        app.idle();
        RecyclerView list = weeks.findViewById(R.id.rcvCalender);
        // Row 1 is the second newest week of last year.
        app.tapRow(list, 1);
        weeks.findViewById(R.id.btnDialogAlertRight).performClick();
        app.idle();
        assertFalse(weeks.isShowing());
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // The shown date now falls in last year, and its total is zero.
        assertTrue(text(week, R.id.tvOrderDate).startsWith(lastYear + "-"));
        assertEquals("0.00", text(week, R.id.tvOrderTotal));
    }

    @Test
    public void failedLoadsSaySoAndShowNoEarlierFigures() {
        // Both pages, each with a 500 and then a network failure, -1.
        for (int index = 0; index < 2; index++) {
            View page = page(index);
            for (int outage : new int[]{500, -1}) {
                app.backend.outage = outage;
                page.findViewById(R.id.tvOrderDate).performClick();
                app.idle();
                Dialog picker = ShadowDialog.getLatestDialog();
                // The day page opens a date picker; the week page opens the week list, where row 1
                // is picked.
                if (picker instanceof DatePickerDialog) {
                    ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else {
                    app.tapRow(picker.findViewById(R.id.rcvCalender), 1);
                    picker.findViewById(R.id.btnDialogAlertRight).performClick();
                }
                app.idle();
                // Whatever the failure, the dialog closes, the matching message is toasted and the
                // page shows its empty image in place of earlier figures.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(RuntimeEnvironment.getApplication().getString(outage < 0 ? R.string.http_error_502 : R.string.http_error_500),
                        ShadowToast.getTextOfLatestToast());
                assertEquals(View.VISIBLE, page.findViewById(R.id.ivEmpty).getVisibility());
                assertEquals(View.GONE, page.findViewById(R.id.llData).getVisibility());
            }
        }
    }
}
