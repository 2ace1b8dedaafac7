/*
 * Shows a provider's earnings for one week: a date range label, totals, a per-day bar chart, a
 * list of orders and a grid of analytics. onActivityCreated configures the chart and loads the
 * default range from DateRangeHelper. loadEarnings posts that range to the weekly earning endpoint
 * and, on success, has fillDriverStats refill three shared lists that back the order adapter, the
 * analytics adapter and the chart. The chart's axis formatter and its selection listener both
 * index into dailyItems by bar position, so that list must stay in step with the bars drawn.
 * Picking a week in the showDatePicker dialog reloads through loadEarnings, and tapping a past
 * day's bar hands that date to the first pager page and switches to it.
 */
package com.veldedor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.AnalyticsAdapter;
import com.veldedor.adapter.EarningDayAdapter;
import com.veldedor.adapter.WeekDateAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.DateRangeHelper;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.StringTriple;
import com.veldedor.model.TextPair;
import com.veldedor.response.OrderSummaryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.github.mikephil.charting.charts.BarChart;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningFragment2 extends EarningBaseFragment {

    private CustomFontTextViewTitle totalText;
    private CustomFontTextViewTitle priceText;
    private CustomFontTextView dateText;
    private RecyclerView orderList;
    private DateRangeHelper dateHelper;
    /**
     * Nested rows handed to EarningDayAdapter; the same instance is cleared and refilled on each
     * successful load, never replaced.
     */
    private ArrayList<ArrayList<StringTriple>> weeklyData;
    /**
     * Pairs shown by AnalyticsAdapter in the two-column grid, cleared and refilled in place like
     * weeklyData.
     */
    private ArrayList<TextPair> earningItems;
    private RecyclerView analyticList;
    private CustomFontTextViewTitle ordersTitle;
    private LinearLayout dataLayout;
    private LinearLayout emptyLayout;

    private BarChart chart;
    private CustomFontTextViewTitle dayEarningText;
    /**
     * Per-day entries, each cast to TextPair: the first value is a date string parsed with
     * isoDateFormat, the second a total that updateChart parses as a float. Bar x positions equal
     * indexes into this list, which both the axis formatter and the selection listener rely on.
     */
    private List<Object> dailyItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_earning, container, false);
        dateText = rootView.findViewById(R.id.tvOrderDate);
        totalText = rootView.findViewById(R.id.tvOrderTotal);
        priceText = rootView.findViewById(R.id.tvPrice);
        orderList = rootView.findViewById(R.id.rcvOrderEarning);
        analyticList = rootView.findViewById(R.id.rcvProviderAnalytic);
        ordersTitle = rootView.findViewById(R.id.tvOrdersTitle);
        // The order payment row is set to GONE, so it takes no space in this weekly view.
        rootView.findViewById(R.id.llOrderPayment).setVisibility(View.GONE);
        dataLayout = rootView.findViewById(R.id.llData);
        emptyLayout = rootView.findViewById(R.id.ivEmpty);
        chart = rootView.findViewById(R.id.barChart);
        dayEarningText = rootView.findViewById(R.id.tvDayEarning);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The later GONE on dayEarningText overrides the VISIBLE set here, so only the chart stays
        // shown; ordersTitle is given its text but is hidden as well.
        chart.setVisibility(View.VISIBLE);
        dayEarningText.setVisibility(View.VISIBLE);
        dateHelper = new DateRangeHelper();
        ordersTitle.setText(earningActivity.getResources().getString(R.string.text_daily_earning));
        ordersTitle.setVisibility(View.GONE);
        dayEarningText.setVisibility(View.GONE);
        // The lists are created before configureChart and loadEarnings, because the axis formatter
        // reads dailyItems and the response handler fills all three.
        weeklyData = new ArrayList<>();
        earningItems = new ArrayList<>();
        dailyItems = new ArrayList<>();
        dateText.setOnClickListener(this);
        // The current date shows only until loadEarnings, called just below, replaces it with the
        // range text.
        dateText.setText(earningActivity.apiClient.dateTimeFormat.format(new Date()));
        configureChart();
        // getDefaultRange puts the start at index 0 and the end at index 1, the same shape the
        // week picker's getDateRange supplies.
        ArrayList<Date> weekDates = dateHelper.getDefaultRange();
        loadEarnings(weekDates.get(0), weekDates.get(1));
    }

    @Override
    public void onClick(View v) {
        // Only the date label is registered with this listener, so any other id does nothing.
        if (v.getId() == R.id.tvOrderDate) {
            showDatePicker();
        }
    }

    /**
     * A new adapter is built on every successful load, wrapping the same weeklyData list; nested
     * scrolling is off so the list moves with its parent instead of scrolling on its own.
     */
    private void setupOrderList() {
        orderList.setLayoutManager(new LinearLayoutManager(earningActivity));
        orderList.setAdapter(new EarningDayAdapter(weeklyData));
        orderList.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the range as text, then posts the server token, provider id and both dates, each
     * formatted with dayFormat, to the weekly earning endpoint. Both callbacks dismiss the
     * progress dialog first; a true success flag fills the views, while a false flag, an HTTP
     * error or a network failure leaves the empty view showing in place of the data.
     */
    private void loadEarnings(Date startDate, Date endDate) {
        String start = earningActivity.apiClient.dayFormat.format(startDate);
        String end = earningActivity.apiClient.dayFormat.format(endDate);
        // Start and end are formatted with dayFormat and joined by " - ", so the label reads as
        // two dates around a dash.
        dateText.setText(start + " - " + end);
        DialogUtils.showProgress(earningActivity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", earningActivity.session.getServerToken());
            jsonObject.put("provider_id", earningActivity.session.getProviderId());
            jsonObject.put("start_date", earningActivity.apiClient.dayFormat.format(startDate));
            jsonObject.put("end_date", earningActivity.apiClient.dayFormat.format(endDate));
        } catch (JSONException e) {
            Logger.logError(EarningFragment2.class.getName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getWeeklyEarning(ApiClient.createJsonBody(jsonObject))
                .enqueue(new retrofit2.Callback<OrderSummaryResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<OrderSummaryResponse> call,
                            retrofit2.Response<OrderSummaryResponse> response) {
                        DialogUtils.dismissProgress();
                        Logger.log("WEEK_RESPONSE", ApiClient.toGsonString(response.body()));
                        // An HTTP error has no body: checkResponse tells it, and the empty view
                        // replaces the figures of the week shown before.
                        if (!earningActivity.apiClient.checkResponse(response)) {
                            dataLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (response.body().getSuccess()) {
                            // All three lists are cleared before parsing refills them, since
                            // fillDriverStats appends to the passed lists.
                            weeklyData.clear();
                            earningItems.clear();
                            dailyItems.clear();
                            earningActivity.apiClient
                                    .fillDriverStats(response, weeklyData, earningItems,
                                            dailyItems, true);
                            // Adapters are attached after the lists are refilled, so they bind to
                            // the new rows.
                            setupOrderList();
                            setupAnalyticList();
                            // The total is prefixed with the currency string from the response;
                            // the service price below is shown without it.
                            totalText.setText(response.body().getCurrency() + earningActivity.apiClient
                                    .priceFormat.format(response.body().getOrderTotal().getTotalEarning()));
                            priceText.setText(earningActivity.apiClient.priceFormat
                                    .format(response.body().getOrderTotal().getTotalServicePrice()));
                            dataLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // The chart is updated last, from the freshly filled dailyItems.
                            updateChart(dailyItems);
                        } else {
                            // A false success flag shows the server's error code and swaps the
                            // data for the empty view.
                            DialogUtils.showErrorCode(response.body().getErrorCode(),
                                    earningActivity);
                            dataLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<OrderSummaryResponse> call, Throwable t) {
                        // On failure the empty view replaces the figures of the week shown before.
                        Logger.logError(EarningFragment2.class.getName(), t);
                        DialogUtils.showNetworkFailure(earningActivity);
                        dataLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds one bar per entry, with x equal to the list index and y the parsed second value; for
     * example three pairs with totals 12.5, 0 and 40 become bars at x 0, 1 and 2 with those
     * heights. A second value that is not a number makes parseFloat throw NumberFormatException.
     */
    private void updateChart(List<Object> items) {
        ArrayList<com.github.mikephil.charting.data.BarEntry> barEntries = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            TextPair pair = (TextPair) items.get(i);
            float dayTotal = Float.parseFloat(pair.getSecond());
            barEntries.add(new com.github.mikephil.charting.data.BarEntry(i, dayTotal));
        }
        com.github.mikephil.charting.data.BarDataSet set1;
        // On later loads the chart already holds a data set, so only its values are swapped and
        // both the data and the chart are told of the change; this keeps the formatter and styling
        // set on the first build.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (com.github.mikephil.charting.data.BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(barEntries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // First build: the empty label belongs to the legend, which configureChart disables.
            set1 = new com.github.mikephil.charting.data.BarDataSet(barEntries, "");
            set1.setValueFormatter(new AmountValueFormatter());
            set1.setDrawIcons(false);
            // A highlight alpha of zero makes a tapped bar look unchanged, while the selection
            // listener still fires.
            set1.setHighLightAlpha(0);
            ArrayList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            com.github.mikephil.charting.data.BarData data = new com.github.mikephil.charting.data.BarData(dataSets);
            data.setValueTextSize(10f);
            // A bar width of 0.9 with bars one unit apart leaves a small gap between neighbouring
            // days.
            data.setBarWidth(0.9f);
            chart.setData(data);
        }
        chart.invalidate();
        // Bars grow upward over 2000 milliseconds each time new data is drawn.
        chart.animateY(2000);
    }

    /**
     * Opens a non-cancelable dialog listing the weeks of a year from getWeeksOfYear, starting at
     * the current year. The raw list is shared with WeekDateAdapter and is cleared and refilled in
     * place when the year changes, so notifyDataSetChanged shows the new weeks. Only a selected
     * week together with the confirm button triggers loadEarnings.
     */
    private void showDatePicker() {
        final ArrayList list = new ArrayList<>();
        // c tracks the year shown in the dialog and is moved by the arrow buttons; maxDate stays
        // at today and bounds both arrows.
        final Calendar c = Calendar.getInstance();
        final Calendar maxDate = Calendar.getInstance();
        list.addAll(dateHelper.getWeeksOfYear(c.get(Calendar.YEAR)));
        final Dialog dialog = new Dialog(earningActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_calender_weekly);
        RecyclerView recyclerView = dialog.findViewById(R.id.rcvCalender);
        recyclerView.setLayoutManager(new LinearLayoutManager(earningActivity));
        final WeekDateAdapter adapter = new WeekDateAdapter(earningActivity, list);
        recyclerView.setAdapter(adapter);
        recyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(earningActivity, recyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap only marks the week in the adapter; nothing loads until the
                        // confirm button is pressed.
                        adapter.selectWeek(position);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
        final CustomFontTextView yearText = dialog.findViewById(R.id.tvYear);
        yearText.setText(String.valueOf(c.get(Calendar.YEAR)));
        dialog.findViewById(R.id.ivMax).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = c.get(Calendar.YEAR) + 1;
                // Forward moves stop at the current year: when the current year is shown, year + 1
                // fails this test and nothing changes.
                if (year <= maxDate.get(Calendar.YEAR)) {
                    c.set(Calendar.YEAR, year);
                    yearText.setText(String.valueOf(c.get(Calendar.YEAR)));
                    list.clear();
                    list.addAll(dateHelper.getWeeksOfYear(year));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.findViewById(R.id.ivMin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = c.get(Calendar.YEAR) - 1;
                // Backward moves need year > currentYear - 3, so the earliest reachable year is
                // two before the current one; with currentYear - 2 shown, the next step gives
                // currentYear - 3 and is refused.
                if (year > maxDate.get(Calendar.YEAR) - 3) {
                    c.set(Calendar.YEAR, year);
                    yearText.setText(String.valueOf(c.get(Calendar.YEAR)));
                    list.clear();
                    list.addAll(dateHelper.getWeeksOfYear(year));
                    adapter.notifyDataSetChanged();
                }
            }
        });
        dialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection a toast asks for a date and the dialog stays open, which
                // matters because setCancelable(false) stops back and outside taps from closing
                // it.
                if (adapter.getSelectedWeek() != null) {
                    ArrayList<Date> weekDates = adapter.getSelectedWeek().getDateRange();
                    // The chosen week is loaded before dismissal, with index 0 as the start and
                    // index 1 as the end.
                    loadEarnings(weekDates.get(0), weekDates.get(1));
                    dialog.dismiss();
                } else {
                    DialogUtils.showToast(
                            earningActivity.getResources().getString(R.string.msg_plz_select_date),
                            earningActivity);
                }
            }
        });
        dialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The width is set on the window attributes before show, so the dialog spans the screen
        // width.
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sets chart behaviour once from onActivityCreated, before any data arrives: zoom, scaling and
     * double tap are off, only the left axis is drawn, the legend is disabled, and both axes start
     * at zero.
     */
    private void configureChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setOnChartValueSelectedListener(new com.github.mikephil.charting.listener.OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(com.github.mikephil.charting.data.Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                // Bar x values are whole indexes, so rounding maps the tapped entry back to its
                // dailyItems position, e.g. x 3.0 gives index 3, whose date goes to
                // onDateSelected.
                int index = Math.round(e.getX());
                TextPair pair = (TextPair) dailyItems.get(index);
                onDateSelected(pair.getFirst());
            }

            @Override
            public void onNothingSelected() {

            }
        });
        com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole positions, which DateAxisFormatter turns into dates;
        // up to 7 labels fit a week.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new DateAxisFormatter(chart));
        com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(com.github.mikephil.charting.components.YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Along with the zero minimum, 15 percent of headroom at the top leaves space for the
        // values drawn above the bars.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        com.github.mikephil.charting.components.YAxis rightAxis = chart.getAxisRight();
        // The right axis is given the same settings as the left but is not drawn.
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        com.github.mikephil.charting.components.Legend l = chart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(com.github.mikephil.charting.components.Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
    }

    /**
     * Lays earningItems out in a vertical grid of two columns with a horizontal divider
     * decoration; nested scrolling is off so the grid moves with the page.
     */
    private void setupAnalyticList() {
        analyticList.setLayoutManager(new GridLayoutManager(earningActivity, 2, GridLayoutManager.VERTICAL, false));
        analyticList.addItemDecoration(
                new androidx.recyclerview.widget.DividerItemDecoration(earningActivity, androidx.recyclerview.widget.DividerItemDecoration.HORIZONTAL));
        analyticList.setAdapter(new AnalyticsAdapter(earningItems));
        analyticList.setNestedScrollingEnabled(false);
    }

    /**
     * Hands a day chosen on the chart to the daily earning page at pager index 0, cast to
     * EarningFragment. For a date before now, the day is loaded in its dayFormat form, that page's
     * label is set to the ordinal day followed by month and year, and the pager switches to it. A
     * date that fails to parse is logged and nothing changes.
     */
    private void onDateSelected(String weekDate) {
        EarningFragment dailyFragment =
                (EarningFragment) earningActivity.pagerAdapter.getItem(0);
        try {

            final Date date = earningActivity.apiClient.isoDateFormat.parse(weekDate);
            // Dates after the current moment are ignored, so tapping a future day's bar does
            // nothing.
            if (date.before(new Date())) {
                String weekValue = earningActivity.apiClient.dayFormat.format(date);
                dailyFragment.loadDailyEarning(weekValue);
                // dayOfMonthFormat output must parse as an integer for ordinalSuffix.
                weekValue = DialogUtils.ordinalSuffix(Integer.valueOf(earningActivity.apiClient.dayOfMonthFormat.format(date))) + " " + earningActivity.apiClient.monthYearFormat.format(date);
                dailyFragment.dateText.setText(weekValue);
                earningActivity.viewPager.setCurrentItem(0);
            }
        } catch (ParseException e) {
            Logger.logError(EarningFragment2.class.getName(), e);
        }
    }

    /**
     * Formats each bar's value label with the shared priceFormat, so bar values match the totals
     * shown above them.
     */
    public class AmountValueFormatter implements com.github.mikephil.charting.formatter.IValueFormatter {
        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.data.Entry entry, int dataSetIndex,
                com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
            return earningActivity.apiClient.priceFormat.format(value);
        }
    }
    /**
     * Turns an x-axis position into a short date label taken from the matching dailyItems entry.
     */
    private class DateAxisFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {

        private com.github.mikephil.charting.charts.BarLineChartBase<?> chart;

        public DateAxisFormatter(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
            this.chart = chart;
        }

        @Override
        public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
            Logger.log("VALUE", value + "");
            TextPair pair;
            // values past the last entry are clamped to the last entry
            if (Math.round(value) > dailyItems.size() - 1) {
                // With 7 items, a value of 9 rounds to 9 and gives 9 - (9 - 7 + 1) = 6, the last
                // index.
                pair = (TextPair) dailyItems.get(
                        Math.round(value) - (Math.round(
                                value) - dailyItems.size() + 1));
            } else {
                // Inside the range the rounded value is the index itself, e.g. 2.0 gives the third
                // day.
                pair = (TextPair) dailyItems.get(Math.round(value));
            }

            return formatDayLabel(pair.getFirst());
        }
    }
    /**
     * Reformats an isoDateFormat string as the unpadded day number and three-letter month in US
     * English, with a leading space from the pattern; an unparsable string is logged and yields an
     * empty label.
     */
    private String formatDayLabel(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(" d MMM", Locale.US);
        try {
            Date date2 = earningActivity.apiClient.isoDateFormat.parse(date);
            return dateFormat.format(date2);
        } catch (ParseException e) {
            Logger.logError(EarningFragment2.class.getSimpleName(), e);
        }
        return "";
    }
}
