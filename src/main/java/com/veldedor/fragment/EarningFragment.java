/*
 * Shows a provider's earnings for a single day and lets the user pick another day.
 * onActivityCreated hides the chart, stores today's date, creates the three lists and requests
 * today's figures. Tapping the date label opens a picker capped at today; choosing a day relabels
 * the label and requests that day. loadDailyEarning posts the token, provider ID and date; on
 * success it clears the three lists, lets fillDriverStats refill them, builds the day, analytics
 * and order lists, and sets the totals. An error response or a failed call hides the figures and
 * shows the empty layout.
 */
package com.veldedor.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.AnalyticsAdapter;
import com.veldedor.adapter.EarningDayAdapter;
import com.veldedor.adapter.PaymentEarningAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.StringTriple;
import com.veldedor.model.TextPair;
import com.veldedor.response.OrderSummaryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.github.mikephil.charting.charts.BarChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningFragment extends EarningBaseFragment {

    /**
     * Created in onActivityCreated after the first request is sent; showDatePicker passes it to
     * each dialog it opens.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Reused for every picked day. It is cleared before set, so only the chosen date, with the
     * time of day at its defaults, reaches monthYearFormat.
     */
    private Calendar calendar;
    /**
     * Day, zero-based month and year, taken once in onActivityCreated; the picker opens on them.
     * The listener's own year parameter shadows this field and does not update it.
     */
    private int dayOfMonth;
    private int monthOfYear;
    private int year;
    private BarChart barChart;
    private CustomFontTextViewTitle totalText;
    private CustomFontTextViewTitle dayEarningText;
    private CustomFontTextViewTitle priceText;
    private RecyclerView orderEarningList;
    private RecyclerView analyticGrid;
    private RecyclerView ordersList;
    /**
     * Filled in place by fillDriverStats and handed to the adapters. Clearing them first keeps one
     * day's rows from being added to another's.
     */
    private ArrayList<ArrayList<StringTriple>> dailyEarnings;
    private ArrayList<TextPair> analyticItems;
    private List<Object> orderItems;
    private LinearLayout dataLayout, emptyLayout;
    public CustomFontTextView dateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_earning, container, false);
        dateText = (CustomFontTextView) rootView.findViewById(R.id.tvOrderDate);
        totalText = (CustomFontTextViewTitle) rootView.findViewById(R.id.tvOrderTotal);
        priceText = (CustomFontTextViewTitle) rootView.findViewById(R.id.tvPrice);
        orderEarningList = (RecyclerView) rootView.findViewById(R.id.rcvOrderEarning);
        analyticGrid = (RecyclerView) rootView.findViewById(R.id.rcvProviderAnalytic);
        ordersList = (RecyclerView) rootView.findViewById(R.id.rcvOrders);
        dataLayout = (LinearLayout) rootView.findViewById(R.id.llData);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ivEmpty);
        barChart = (BarChart) rootView.findViewById(R.id.barChart);
        dayEarningText = (CustomFontTextViewTitle) rootView.findViewById(R.id.tvDayEarning);
        return rootView;
    }

    /**
     * A new layout manager and adapter are built on every successful load, each reading the
     * freshly filled dailyEarnings.
     */
    private void setupOrderEarningList() {
        orderEarningList.setLayoutManager(new LinearLayoutManager(earningActivity));
        orderEarningList.setAdapter(new EarningDayAdapter(dailyEarnings));
        orderEarningList.setNestedScrollingEnabled(false);
    }

    private void setupOrdersList() {
        ordersList.setLayoutManager(new LinearLayoutManager(earningActivity));
        ordersList.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(earningActivity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        ordersList.setAdapter(new PaymentEarningAdapter(earningActivity, orderItems));
        ordersList.setNestedScrollingEnabled(false);
    }

    private void showDatePicker() {
        // Opens on the stored year, month and day; setMaxDate with the current time keeps future
        // days out of reach.
        final DatePickerDialog d = new DatePickerDialog(earningActivity, dateSetListener, year, monthOfYear, dayOfMonth);
        d.setTitle(getResources().getString(R.string.text_select_from_date));
        d.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        d.show();
    }

    private void setupAnalyticGrid() {
        // The analytics appear as a grid of two columns that scrolls vertically.
        analyticGrid.setLayoutManager(new GridLayoutManager(this.earningActivity, 2, RecyclerView.VERTICAL, false));
        analyticGrid.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(earningActivity, androidx.recyclerview.widget.DividerItemDecoration.HORIZONTAL));
        analyticGrid.setAdapter(new AnalyticsAdapter(this.analyticItems));
        analyticGrid.setNestedScrollingEnabled(false);
    }


    /**
     * startDate is sent as given: today's date through usDateFormat on the first load, or
     * year-month-day without zero padding from the picker.
     */
    public void loadDailyEarning(String startDate) {
        // This progress dialog is dismissed first thing in onResponse.
        DialogUtils.showProgress(earningActivity, false);
        JSONObject object = new JSONObject();
        try {
            object.put("server_token", earningActivity.session.getServerToken());
            object.put("provider_id", earningActivity.session.getProviderId());
            object.put("start_date", startDate);
        } catch (JSONException e1) {
            Logger.logError(EarningFragment.class.getName(), e1);

        }
        retrofit2.Call<OrderSummaryResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).getDailyEarning(ApiClient.createJsonBody(object));
        call.enqueue(new retrofit2.Callback<OrderSummaryResponse>() {
            @Override
            public void onResponse(retrofit2.Call<OrderSummaryResponse> call, retrofit2.Response<OrderSummaryResponse> response) {
                DialogUtils.dismissProgress();
                // An HTTP error has no body: checkResponse tells it, and the empty view replaces
                // the figures of the day shown before.
                if (!earningActivity.apiClient.checkResponse(response)) {
                    dataLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // checkResponse has passed, so body() is expected here; getSuccess separates a
                // server error code from real figures.
                if (response.body().getSuccess()) {
                    Logger.log("DAY_RESPONSE", ApiClient.toGsonString(response.body()));
                    dailyEarnings.clear();
                    analyticItems.clear();
                    orderItems.clear();
                    // Refills the three cleared lists from the response; the adapters built next
                    // read them.
                    earningActivity.apiClient.fillDriverStats(response, dailyEarnings, analyticItems, orderItems, false);
                    setupOrderEarningList();
                    setupAnalyticGrid();
                    setupOrdersList();

                    // The currency text is joined to the formatted total earning with no space,
                    // and the service price is shown without a currency.
                    totalText.setText(response.body().getCurrency()
                            + earningActivity.apiClient.priceFormat.format(response.body().getOrderTotal().getTotalEarning()));
                    priceText.setText(earningActivity.apiClient.priceFormat.format(response.body().getOrderTotal().getTotalServicePrice()));

                    dataLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                } else {
                    // The server's error code goes to a dialog, and the empty layout replaces any
                    // earlier day's figures.
                    DialogUtils.showErrorCode(response.body().getErrorCode(), earningActivity);
                    dataLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onFailure(retrofit2.Call<OrderSummaryResponse> call, Throwable t) {
                // On failure the empty view replaces the figures of the day shown before.
                DialogUtils.showNetworkFailure(earningActivity);
                dataLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart and the per-day earning text stay hidden for the life of this view; nothing
        // here shows them again.
        barChart.setVisibility(View.GONE);
        dayEarningText.setVisibility(View.GONE);

        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        dailyEarnings = new ArrayList<>();
        analyticItems = new ArrayList<>();
        orderItems = new ArrayList<>();
        // The first request goes out before the date label and listener are set up. The call is
        // enqueued, so its callback runs only after this method has finished.
        loadDailyEarning(earningActivity.apiClient.usDateFormat.format(new Date()));
        // The label is the ordinal of today's day number followed by monthYearFormat of today.
        dateText.setText(DialogUtils.ordinalSuffix(Integer.valueOf(earningActivity.apiClient.dayOfMonthFormat.format(new Date()))) + earningActivity.apiClient.monthYearFormat.format(new Date()));
        dateText.setOnClickListener(this);

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYearSelected, int dayOfMonthSelected) {
                // clear resets every field, including the time of day, before the picked date is
                // set.
                calendar.clear();
                calendar.set(year, monthOfYearSelected, dayOfMonthSelected);
                dateText.setText(DialogUtils.ordinalSuffix(dayOfMonthSelected)
                        + " " + earningActivity.apiClient.monthYearFormat.format(new Date(calendar.getTimeInMillis())));
                // Picker months are zero-based, hence the +1: month 2 and day 5 become "-3-5"
                // after the year, with no padding.
                loadDailyEarning(year + "-" + (monthOfYearSelected + 1) + "-" + dayOfMonthSelected);
            }
        };

    }


    @Override
    public void onClick(View view) {

        // Only the date label uses this listener; clicks from any other view ID do nothing.
        switch (view.getId()) {
            case R.id.tvOrderDate:
                showDatePicker();
                break;
        }
    }


}
