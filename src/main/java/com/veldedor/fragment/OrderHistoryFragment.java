/*
 * Shows the provider's completed deg-deg orders in a swipe-to-refresh list, opens a detail dialog
 * when a row is tapped, and offers a date-range filter behind the toolbar's right icon. The
 * inherited historyActivity supplies the session, the API client with its dayFormat, and the
 * toolbar icon. onActivityCreated creates the lists and date listeners and starts the first load;
 * each successful reply refills providerOrders in place, and setupAdapter either builds the
 * adapter once or notifies it. The chosen bounds live in fromDateMillis and toDateMillis, guarded
 * by fromDateSet and toDateSet, which the two pickers use to limit each other and which Apply
 * turns into formatted dates for a history request.
 */
package com.veldedor.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldedor.HomeActivity;
import com.veldedor.adapter.OrderHistoryAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.OrderEarning;
import com.veldedor.response.DegDegOrdersRequest;
import com.veldedor.response.OrderListResponse;
import com.veldedor.response.RequestHistoryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment extends HistoryBaseFragment {
    /**
     * Shown and hidden by toggleFilter, and hidden again after every accepted history reply.
     */
    public LinearLayout filterLayout;
    CustomFontTextView senderNameText, senderPhoneText, receiverNameText, receiverPhoneText, descriptionText, alertTitleText;
    CustomFontTextView itemsText;
    CustomFontTextView viewText;
    private CustomFontTextView applyButton, resetButton, fromDateText, toDateText;
    private RecyclerView ordersList;
    private LinearLayout emptyView;
    private ImageView closeButton;
    private Dialog detailDialog;
    private OrderHistoryAdapter adapter;
    private ArrayList<JsonObject> providerOrders;

    private ArrayList<OrderEarning> historyOrders, allOrders;
    private SwipeRefreshLayout refreshLayout;
    private TreeSet<Integer> uniqueIds;
    private ArrayList<Date> dates;
    private DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
    private Calendar calendar;
    /**
     * Today's date, captured once in onActivityCreated, is the initial selection of both pickers;
     * the date listeners take their own parameters and never change these fields, so the pickers
     * always open on that day.
     */
    private int dayOfMonth, month, year;
    private boolean fromDateSet, toDateSet;
    /**
     * Start-of-day times of the picked dates, meaningful only while the matching flag is true;
     * resetDateFilter clears the flags but leaves these values.
     */
    private long fromDateMillis, toDateMillis;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        filterLayout = view.findViewById(R.id.llDateFilter);
        applyButton = view.findViewById(R.id.tvApply);
        resetButton = view.findViewById(R.id.tvReset);
        fromDateText = view.findViewById(R.id.tvFromDate);
        toDateText = view.findViewById(R.id.tvToDate);
        ordersList = view.findViewById(R.id.rcvOrderHistory);
        emptyView = view.findViewById(R.id.ivEmpty);
        refreshLayout = view.findViewById(R.id.srlOrdersHistory);
        return view;
    }

    /**
     * Nulling the field after dismissing lets the next showOrderDetails build a new dialog.
     */
    public void dismissDetailDialog() {
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
    }

    /**
     * A tap while a dialog is showing is ignored, so at most one detail dialog is open; every
     * accepted call inflates a new layout and rebinds the text fields to it.
     */
    public void showOrderDetails(final JsonObject order) {
        if (detailDialog != null && detailDialog.isShowing()) {
            return;
        }
        detailDialog = new Dialog(historyActivity);
        detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailDialog.setContentView(R.layout.dialog_custom_deg_degdelivery);

        closeButton = detailDialog.findViewById(R.id.ivClose);
        senderNameText = detailDialog.findViewById(R.id.tvSenderName);
        senderPhoneText = detailDialog.findViewById(R.id.tvSenderPhone);
        receiverNameText = detailDialog.findViewById(R.id.tvReceiverName);
        receiverPhoneText = detailDialog.findViewById(R.id.tvReceiverPhone);
        itemsText = detailDialog.findViewById(R.id.tvItems);
        itemsText.setText(R.string.text_items_delivered);
        viewText = detailDialog.findViewById(R.id.tvView);
        viewText.setVisibility(View.GONE);
        descriptionText = detailDialog.findViewById(R.id.tvDescription);
        alertTitleText = detailDialog.findViewById(R.id.tvDialogAlertTitle);

        detailDialog.findViewById(R.id.llDegDeg).setVisibility(View.VISIBLE);
        detailDialog.findViewById(R.id.llActions).setVisibility(View.GONE);
        detailDialog.findViewById(R.id.ivCallSender).setVisibility(View.GONE);
        detailDialog.findViewById(R.id.ivCallReceiver).setVisibility(View.GONE);
        detailDialog.findViewById(R.id.ivListDivider1).setVisibility(View.VISIBLE);
        detailDialog.findViewById(R.id.ivListDivider1).setVisibility(View.VISIBLE);
        detailDialog.findViewById(R.id.llItems).setVisibility(View.VISIBLE);

        // Every key is read with get followed by getAs..., so the order must contain all of them
        // with non-null values, and both phone values must be numbers that fit in an int for
        // getAsInt.
        senderNameText.setText(order.get("sender_name").getAsString());
        receiverPhoneText.setText("" + order.get("receiver_phone").getAsInt());
        receiverNameText.setText(order.get("receiver_name").getAsString());
        senderPhoneText.setText("" + order.get("sender_phone").getAsInt());
        // Example: a unique_id of 1042 gives the order-number text followed by " #1042".
        alertTitleText.setText(historyActivity.getResources().getString(R.string.text_order_number) + " #" + order.get("unique_id").getAsInt());
        // Without an own description, the name of the delivery is shown instead
        if (TextUtils.isEmpty(order.get("description").getAsString())) {
            // In this branch deg_deg_deliveries must be a JSON object that carries
            // deliveries_name.
            JsonObject orderObjDegDelivery = order.get("deg_deg_deliveries").getAsJsonObject();
            descriptionText.setText(orderObjDegDelivery.get("deliveries_name").getAsString());
        } else {
            descriptionText.setText(order.get("description").getAsString());
        }

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDetailDialog();
            }
        });

        // The transparent background lets the layout's own shape show, and MATCH_PARENT in both
        // directions makes the dialog window fill the screen.
        detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        detailDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        detailDialog.setCancelable(true);
        // Showing a dialog on a finishing activity fails with a window token error, so the dialog
        // is built but not shown in that case.
        if (!historyActivity.isFinishing())
            detailDialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        historyActivity.setTitleText(historyActivity.getResources().getString(R.string.text_history));
    }


    @Override
    public void onStart() {
        super.onStart();
        // The filter icon is placed only while the user-visible hint is set; onStop removes it
        // again.
        if (getUserVisibleHint())
        historyActivity.setRightIcon(R.drawable.ic_icon_filter, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toDateText.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        dates = new ArrayList<>();
        uniqueIds = new TreeSet<>();
        allOrders = new ArrayList<>();
        historyOrders = new ArrayList<>();
        providerOrders = new ArrayList<>();
        // Each creation of the activity-level state starts a fresh load, and swipe-to-refresh
        // below repeats the same request.
        loadProviderOrders();
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // clear() drops the time-of-day left from the current moment, so the stored millis
                // are midnight of the picked day in the default time zone; picking the 5th stores
                // the start of the 5th, not the current time on it.
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                fromDateMillis = calendar.getTimeInMillis();
                fromDateSet = true;
                fromDateText.setText(historyActivity.apiClient.dayFormat.format(calendar.getTime()));
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                toDateMillis = calendar.getTimeInMillis();
                toDateSet = true;
                toDateText.setText(historyActivity.apiClient.dayFormat.format(calendar.getTime()));
            }
        };
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProviderOrders();
            }
        });
    }

    private void loadProviderOrders() {
        // Only orders with the status "complete" are requested, with the session's provider id and
        // token.
        DegDegOrdersRequest obj = new DegDegOrdersRequest(historyActivity.session.getProviderId(), historyActivity.session.getServerToken(), "complete");
        ApiInterface mApiService = ApiClient.getRetrofit().create(ApiInterface.class);
        mApiService.get_deg_deg_orders_on_provider(obj).enqueue(new Callback<OrderListResponse>() {
            @Override
            public void onResponse(Call<OrderListResponse> call, Response<OrderListResponse> response) {
                // The refresh spinner stops for any reply; an HTTP error is shown by checkResponse.
                refreshLayout.setRefreshing(false);
                if (historyActivity.apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // The adapter keeps the list it was built with, so the list is refilled in
                        // place and the adapter and the click handler read the same orders.
                        providerOrders.clear();
                        providerOrders.addAll(response.body().getDegdegOrders());
                        setupAdapter();
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderListResponse> call, Throwable t) {
                Logger.logError(HomeActivity.class.getName(), t);
                refreshLayout.setRefreshing(false);
                DialogUtils.showNetworkFailure(historyActivity);
            }
        });
    }

    /**
     * The icon mirrors the filter row's state: the filter glyph while the row is hidden, the
     * cancel glyph while it is shown; onClick routes the toolbar right icon here.
     */
    private void toggleFilter() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            historyActivity.rightIcon.setImageDrawable(AppCompatResources.getDrawable(historyActivity, R.drawable.ic_icon_filter));
        } else {
            filterLayout.setVisibility(View.VISIBLE);
            historyActivity.rightIcon.setImageDrawable(AppCompatResources.getDrawable(historyActivity, R.drawable.ic_cancel));
        }
    }

    private void setupAdapter() {
        // After the first build only notifyDataSetChanged runs, so the layout manager and the
        // touch listener are attached exactly once.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            ordersList.setLayoutManager(new LinearLayoutManager(historyActivity));
            adapter = new OrderHistoryAdapter(historyActivity, this, providerOrders);
            ordersList.addOnItemTouchListener(new RecyclerItemClickListener(historyActivity, ordersList, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes providerOrders, the same list the adapter was given, so
                    // the tapped row and the opened order match.
                    JsonObject orderObj = providerOrders.get(position);
                    showOrderDetails(orderObj);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
            ordersList.setAdapter(adapter);
        }
    }

    private void showFromDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(historyActivity, fromDateListener, year, month, dayOfMonth);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_from_date));
        // When an end date is set it is the latest selectable start date; otherwise the limit is
        // now.
        if (toDateSet) {
            datePickerDialog.getDatePicker().setMaxDate(toDateMillis);
        } else {
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        datePickerDialog.show();
    }

    private void showToDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(historyActivity, toDateListener, year, month, dayOfMonth);
        datePickerDialog.setTitle(getResources().getString(R.string.text_select_to_date));
        // A set start date becomes the earliest selectable end date; in both branches dates after
        // now are blocked.
        if (fromDateSet) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.getDatePicker().setMinDate(fromDateMillis);
        } else {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Only the flags and the labels are reset; the stored millis stay but are ignored while the
     * flags are false.
     */
    private void resetDateFilter() {
        fromDateSet = false;
        toDateSet = false;
        toDateText.setText(getResources().getString(R.string.text_to));
        fromDateText.setText(getResources().getString(R.string.text_from));
    }

    private void updateEmptyState() {
        if (providerOrders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            ordersList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            ordersList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The spinner is shown for the whole request; a JSONException while filling the body is logged
     * and the request still goes out with the keys added before it.
     */
    private void loadOrderHistory(String fromDate, String toDate) {
        refreshLayout.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_date", fromDate);
            jsonObject.put("end_date", toDate);
            jsonObject.put("provider_id", historyActivity.session.getProviderId());
            jsonObject.put("server_token", historyActivity.session.getServerToken());
        } catch (JSONException e) {
            Logger.logError(OrderHistoryFragment.class.getName(), e);
        }
        Call<RequestHistoryResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).getOrdersHistory(ApiClient.createJsonBody(jsonObject));
        call.enqueue(new Callback<RequestHistoryResponse>() {
            @Override
            public void onResponse(Call<RequestHistoryResponse> call, Response<RequestHistoryResponse> response) {
                refreshLayout.setRefreshing(false);
                if (historyActivity.apiClient.checkResponse(response)) {
                    if (response.body().getSuccess()) {
                        // The list is cleared in both branches so an error leaves no stale orders;
                        // the empty view follows the deg-deg orders the list shows.
                        historyOrders.clear();
                        historyOrders.addAll(response.body().getRequestList());
                    } else {
                        historyOrders.clear();
                        DialogUtils.showErrorCode(response.body().getErrorCode(), historyActivity);
                    }
                    // These steps run for every reply checkResponse accepts, success or error
                    // code, so the filter row closes and the icon returns to the filter glyph in
                    // both cases.
                    updateEmptyState();
                    setupAdapter();
                    filterLayout.setVisibility(View.GONE);
                    historyActivity.rightIcon.setImageDrawable(AppCompatResources.getDrawable(historyActivity, R.drawable.ic_icon_filter));
                }
            }

            @Override
            public void onFailure(Call<RequestHistoryResponse> call, Throwable t) {
                Logger.logError(OrderHistoryFragment.class.getName(), t);
                refreshLayout.setRefreshing(false);
                DialogUtils.showNetworkFailure(historyActivity);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the shared toolbar icon when stopped keeps this fragment's glyph from staying
        // on another screen.
        historyActivity.rightIcon.setImageDrawable(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvApply:
                // A date not picked since the fragment opened or was reset leaves its side open:
                // the start at the first day (0), the end at today.
                loadOrderHistory(historyActivity.apiClient.dayFormat.format(new Date(fromDateSet ? fromDateMillis : 0)), historyActivity.apiClient.dayFormat.format(new Date(toDateSet ? toDateMillis : System.currentTimeMillis())));
                break;
            case R.id.tvFromDate:
                showFromDatePicker();
                break;
            case R.id.tvReset:
                resetDateFilter();
                // Reset sends empty strings for both dates rather than the open range Apply would
                // build from unset dates.
                loadOrderHistory("", "");
                break;
            case R.id.tvToDate:
                showToDatePicker();
                break;
            case R.id.ivToolbarRightIcon:
                toggleFilter();
                break;
        }
    }
}
