/*
 * Shows the provider's completed orders as a list grouped under one header per day, with an
 * optional from/to date filter. onCreateView finds the views and onActivityCreated wires the
 * listeners and starts an unfiltered load. loadOrders posts the dates with the session's provider
 * id and token, and a successful reply replaces orders. rebuildAdapter then refills displayItems
 * and headerPositions, the lists the adapter was built with. The date pickers store
 * fromMillis/toMillis and their flags, which the apply button and the other picker's limits read.
 */
package com.veldedor.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldedor.HistoryDetailActivity;
import com.veldedor.adapter.StoreHistoryAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.ListItemDecoration;
import com.veldedor.logging.Logger;
import com.veldedor.model.OrderEarning;
import com.veldedor.response.RequestHistoryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment2 extends HistoryBaseFragment {

    /**
     * Distinct days in the order first met after sorting, so the headers follow the sort order of
     * compareOrderDates.
     */
    private ArrayList<Date> uniqueDates;
    private ArrayList<OrderEarning> orders;
    private DatePickerDialog.OnDateSetListener fromDateListener;
    private DatePickerDialog.OnDateSetListener toDateListener;
    private ListItemDecoration itemDecoration;
    private Calendar calendar;
    /**
     * Read once in onActivityCreated, so every picker opens at that day and not at the last picked
     * date.
     */
    private int day;
    private int month;
    private int year;
    /**
     * When false, the matching millis field is ignored by apply and by the other picker's limits,
     * even if it still holds an old value.
     */
    private boolean fromDateSet;
    private boolean toDateSet;
    private long fromMillis;
    private long toMillis;
    public LinearLayout dateFilterLayout;
    private CustomFontTextView fromDateView, toDateView, resetButton, applyButton;
    private RecyclerView recyclerView;
    private StoreHistoryAdapter adapter;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Indices into displayItems that hold a header item rather than an order.
     */
    private TreeSet<Integer> headerPositions;
    /**
     * Header items and orders interleaved in display order; built by groupOrdersByDate.
     */
    private ArrayList<OrderEarning> displayItems;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFromDate:
                showFromDatePicker();
                break;
            case R.id.tvToDate:
                showToDatePicker();
                break;
            case R.id.tvReset:
                resetDateFilter();
                // Reset also reloads with empty dates, so the list returns to the unfiltered
                // history.
                loadOrders("", "");
                break;
            case R.id.tvApply:
                // A date not picked since the view opened or was reset leaves its side open: the
                // start at the first day (0), the end at today.
                loadOrders(historyActivity.apiClient.dayFormat.format(new Date(fromDateSet ? fromMillis : 0)), historyActivity.apiClient.dayFormat.format(new Date(toDateSet ? toMillis : System.currentTimeMillis())));
                break;
            case R.id.ivToolbarRightIcon:
                toggleFilterPanel();
                break;
        }
    }

    /**
     * The icon follows the panel: cancel while it is shown, filter while it is hidden; a reply in
     * loadOrders also hides the panel and restores the filter icon.
     */
    private void toggleFilterPanel() {
        if (dateFilterLayout.getVisibility() == View.VISIBLE) {
            dateFilterLayout.setVisibility(View.GONE);
            historyActivity.rightIcon.setImageDrawable(AppCompatResources.getDrawable(historyActivity, R.drawable.ic_icon_filter));
        } else {
            dateFilterLayout.setVisibility(View.VISIBLE);
            historyActivity.rightIcon.setImageDrawable(AppCompatResources.getDrawable(historyActivity, R.drawable.ic_cancel));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields found here are used by onActivityCreated and every later callback, so this
        // must run first.
        View rootView = inflater.inflate(R.layout.fragment_order_history, container, false);
        dateFilterLayout = rootView.findViewById(R.id.llDateFilter);
        applyButton = rootView.findViewById(R.id.tvApply);
        resetButton = rootView.findViewById(R.id.tvReset);
        fromDateView = rootView.findViewById(R.id.tvFromDate);
        toDateView = rootView.findViewById(R.id.tvToDate);
        recyclerView = rootView.findViewById(R.id.rcvOrderHistory);
        emptyView = rootView.findViewById(R.id.ivEmpty);
        swipeRefresh = rootView.findViewById(R.id.srlOrdersHistory);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyActivity.setTitleText(historyActivity.getResources().getString(R.string.text_history));
    }

    public void openOrderDetail(String orderId) {
        Intent intent = new Intent(historyActivity, HistoryDetailActivity.class);
        // HistoryDetailActivity reads the order through the "order_id" extra.
        intent.putExtra("order_id", orderId);
        historyActivity.startActivity(intent);
        historyActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar icon is claimed only when getUserVisibleHint is true; onStop clears it
        // again.
        if (getUserVisibleHint())
        historyActivity.setRightIcon(R.drawable.ic_icon_filter, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toDateView.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // The lists are created before loadOrders because its callback clears and fills them.
        uniqueDates = new ArrayList<>();
        headerPositions = new TreeSet<>();
        displayItems = new ArrayList<>();
        orders = new ArrayList<>();
        loadOrders("", "");

        // One Calendar is shared by both date listeners, each clearing and setting it, so it holds
        // the last picked date.
        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // clear() zeroes the time fields, so the stored millis is midnight of the chosen
                // day in the default time zone; the picker's month is zero-based like Calendar's,
                // so no offset is needed.
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                fromMillis = calendar.getTimeInMillis();
                fromDateSet = true;
                fromDateView.setText(historyActivity.apiClient.dayFormat.format(calendar.getTime()));
            }
        };

        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                toMillis = calendar.getTimeInMillis();
                toDateSet = true;
                toDateView.setText(historyActivity.apiClient.dayFormat.format(calendar.getTime()));
            }
        };

        // Pull to refresh always loads unfiltered but leaves the picked dates, labels and flags as
        // they are.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders("", "");
            }
        });
    }

    /**
     * Empty start and end dates are sent for an unfiltered load. Dates come from
     * dayFormat.
     */
    private void loadOrders(String startDate, String endDate) {
        swipeRefresh.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_date", startDate);
            jsonObject.put("end_date", endDate);
            // A JSONException is only logged and the request is still sent with whatever fields
            // were put.
            jsonObject.put("provider_id", historyActivity.session.getProviderId());
            jsonObject.put("server_token", historyActivity.session.getServerToken());
        } catch (JSONException e) {
            Logger.logError(OrderHistoryFragment2.class.getName(), e);
        }

        // The call is queued asynchronously; the list is changed only inside the callbacks.
        ApiClient.getRetrofit().create(ApiInterface.class).getOrdersHistory(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<RequestHistoryResponse>() {
            @Override
            public void onResponse(Call<RequestHistoryResponse> call, Response<RequestHistoryResponse> response) {
                // The spinner stops for any reply; everything else runs only when isSuccessful
                // holds, as checkResponse shows an HTTP error itself.
                swipeRefresh.setRefreshing(false);
                if (historyActivity.apiClient.checkResponse(response)) {
                    // A reply that says no success empties the list, so the empty view shows while
                    // the error code dialog appears.
                    if (response.body().getSuccess()) {
                        orders.clear();
                        orders.addAll(response.body().getRequestList());
                    } else {
                        orders.clear();
                        DialogUtils.showErrorCode(response.body().getErrorCode(), historyActivity);
                    }
                    // Both steps read orders, which the branches above have already replaced or
                    // cleared.
                    updateEmptyState();
                    rebuildAdapter();
                    dateFilterLayout.setVisibility(View.GONE);
                    historyActivity.rightIcon.setImageDrawable(AppCompatResources.getDrawable(historyActivity, R.drawable.ic_icon_filter));
                }
            }

            @Override
            public void onFailure(Call<RequestHistoryResponse> call, Throwable t) {
                // On a network failure orders and the list are left as they were.
                Logger.logError(OrderHistoryFragment2.class.getName(), t);
                swipeRefresh.setRefreshing(false);
                DialogUtils.showNetworkFailure(historyActivity);
            }
        });
    }

    /**
     * The first call creates the layout manager, adapter and decoration; later calls call reset on
     * the decoration and notify the same adapter, since the lists are refilled in place.
     */
    private void rebuildAdapter() {
        groupOrdersByDate();
        if (adapter != null) {
            itemDecoration.reset();
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(historyActivity));
            adapter = new StoreHistoryAdapter(this, headerPositions, displayItems);
            recyclerView.setAdapter(adapter);
            itemDecoration = new ListItemDecoration();
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    private void showFromDatePicker() {
        // The from date may not be later than a picked to date, or later than now when none is
        // picked.
        DatePickerDialog datePickerDialog = new DatePickerDialog(historyActivity, fromDateListener, year, month, day);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_from_date));
        if (toDateSet) {
            datePickerDialog.getDatePicker().setMaxDate(toMillis);
        } else {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        datePickerDialog.show();
    }

    private void showToDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(historyActivity, toDateListener, year, month, day);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_to_date));
        // The to date may not be later than now, nor earlier than a picked from date.
        if (fromDateSet) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.getDatePicker().setMinDate(fromMillis);
        } else {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Only the flags and labels are reset. The flags set the limits used by the pickers, and
     * which stored dates apply sends.
     */
    private void resetDateFilter() {
        // fromMillis and toMillis are kept; with the flags false, apply sends the open range and
        // the pickers fall back to now as their limit.
        fromDateSet = false;
        toDateSet = false;
        toDateView.setText(getResources().getString(R.string.text_to));
        fromDateView.setText(getResources().getString(R.string.text_from));
    }

    @Override
    public void onStop() {
        super.onStop();
        historyActivity.rightIcon.setImageDrawable(null);
    }

    private void updateEmptyState() {
        // Empty view and list are shown in turn, never both.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses both strings with isoDateFormat, reformats them with dateTimeFormat and compares B to
     * A, so the sort runs in descending order of those strings; if formatted A sorts before B the
     * result is positive and A is placed after B. A ParseException is logged and returns 0,
     * treating the pair as equal.
     */
    private int compareOrderDates(String dateA, String dateB) {
        int comparison = 0;
        try {
            SimpleDateFormat sourceFormat = this.historyActivity.apiClient.isoDateFormat;
            SimpleDateFormat targetFormat = this.historyActivity.apiClient.dateTimeFormat;
            comparison = targetFormat.format(sourceFormat.parse(dateB)).compareTo(targetFormat.format(sourceFormat.parse(dateA)));
        } catch (ParseException e) {
            Logger.logError(OrderHistoryFragment2.class.getName(), e);
        }
        return comparison;
    }

    private void groupOrdersByDate() {
        displayItems.clear();
        uniqueDates.clear();
        headerPositions.clear();

        try {
            SimpleDateFormat dateFormat = historyActivity.apiClient.dayFormat;
            // Reused for each day; set to the header's date before scanning the orders.
            Calendar currentCalendar = Calendar.getInstance();
            // Sorts orders in place, so orders keeps the new order after this call.
            Collections.sort(orders, new Comparator<OrderEarning>() {
                @Override
                public int compare(OrderEarning order1, OrderEarning order2) {
                    return compareOrderDates(order1.getCompletedAt(), order2.getCompletedAt());
                }
            });

            Set<Date> dateSet = new HashSet<>();
            for (int i = 0; i < orders.size(); i++) {
                Logger.log(OrderHistoryFragment2.class.getName(), orders.get(i).getCompletedAt() + "");
                // HashSet compares Dates by their millis, so two orders share a header exactly
                // when dayFormat.parse gives equal Dates for their completion strings.
                if (dateSet.add(dateFormat.parse(orders.get(i).getCompletedAt()))) {
                    uniqueDates.add(dateFormat.parse(orders.get(i).getCompletedAt()));
                }
            }

            // Each distinct day gets a header entry, followed by the orders of that day
            for (int i = 0; i < uniqueDates.size(); i++) {
                currentCalendar.setTime(uniqueDates.get(i));
                OrderEarning headerItem = new OrderEarning();
                // The header is an empty OrderEarning carrying only the day text in completedAt.
                headerItem.setCompletedAt(dateFormat.format(uniqueDates.get(i)));
                displayItems.add(headerItem);
                // The header's index is the size minus one after adding; a first day with two
                // orders puts its header at 0 and those orders at 1 and 2, so the next header
                // lands at 3.
                headerPositions.add(displayItems.size() - 1);

                // Every day scans all orders, keeping the sorted order within each day.
                for (int j = 0; j < orders.size(); j++) {
                    Calendar orderCalendar = Calendar.getInstance();
                    orderCalendar.setTime(dateFormat.parse(orders.get(j).getCompletedAt()));
                    // Comparing getTime of both calendars is comparing the two parsed Dates.
                    if (currentCalendar.getTime().compareTo(orderCalendar.getTime()) == 0) {
                        displayItems.add(orders.get(j));
                    }
                }
            }
        } catch (ParseException e) {
            Logger.logError(OrderHistoryFragment2.class.getName(), e);
        }
    }
}
