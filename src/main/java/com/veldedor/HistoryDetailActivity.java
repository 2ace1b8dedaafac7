/*
 * Fetches the detail of one order from the server, using the id in the launching intent's
 * "order_id" extra, and fills a read-only screen with it. onCreate binds every view before
 * loadOrderDetail sends the request, because the asynchronous callback passes a successful body to
 * showOrderDetail, which writes straight into those views. showOrderDetail stores the response
 * currency in the inherited repository before it builds the item adapter. The store, customer,
 * cart and payment sections are each filled only when their part of the response is non-null.
 * Otherwise they keep the text and images the layout gives them.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldedor.adapter.OrderDetailAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.Address2;
import com.veldedor.model.OrderBill;
import com.veldedor.model.OrderReceipt;
import com.veldedor.response.RequestDetailResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail of one completed order of the history, fetched for the id handed in as "order_id":
 * store, customer, addresses, the cart and what was paid.
 */
public class HistoryDetailActivity extends BaseActivity {

    /**
     * View references that bindViews fills from the layout; they are null until onCreate has
     * called it.
     */
    private ImageView storeImage;
    private CustomFontTextViewTitle storeNameText, totalText;
    private CustomFontTextView orderNumberText, orderDateText, customerNameText, pickupAddressText,
            destinationAddressText, profitText, paymentModeText;
    private RecyclerView itemList;

    /**
     * The order of calls matters: bindViews must run before loadOrderDetail, since the response
     * callback writes into the bound views. getStringExtra gives null when the extra is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_order_detail));
        bindViews();
        setupListeners();
        loadOrderDetail(getIntent().getStringExtra("order_id"));
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        storeImage = findViewById(R.id.ivStoreImage);
        storeNameText = findViewById(R.id.tvStoreName);
        orderNumberText = findViewById(R.id.tvOrderNumber);
        orderDateText = findViewById(R.id.tvOrderDate);
        customerNameText = findViewById(R.id.tvCustomerName);
        pickupAddressText = findViewById(R.id.tvPickupAddress);
        destinationAddressText = findViewById(R.id.tvDestinationAddress);
        itemList = findViewById(R.id.rcvOrderProductItem);
        totalText = findViewById(R.id.tvOrderTotal);
        profitText = findViewById(R.id.tvProviderProfit);
        paymentModeText = findViewById(R.id.tvPaymentMode);
    }

    /**
     * No view on this screen takes a click, so listener setup and onClick are left empty.
     */
    @Override
    protected void setupListeners() {

    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    /**
     * The reverse slide is set after the back press has finished the activity, so the screen
     * leaves by sliding out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds a JSON body from the session's provider id and server token plus the given order id,
     * and posts it through Retrofit. A progress dialog shows while the call is in flight. A
     * JSONException while the body is filled is only logged, and the request is still sent with
     * the fields set so far.
     */
    private void loadOrderDetail(String orderId) {
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", session.getProviderId());
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            Logger.logError(HistoryDetailActivity.class.getName(), e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getOrderHistoryDetail(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<RequestDetailResponse>() {
                    @Override
                    public void onResponse(Call<RequestDetailResponse> call, Response<RequestDetailResponse> response) {
                        // checkResponse on the inherited apiClient decides whether the body may be
                        // read; only then is the progress dismissed and the success flag looked
                        // at.
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            // A body with success false carries an error code, which is handed to
                            // DialogUtils.showErrorCode with this activity as context.
                            if (response.body().getSuccess()) {
                                showOrderDetail(response.body());
                            } else {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), HistoryDetailActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestDetailResponse> call, Throwable t) {
                        // A transport failure is only logged; no view is changed.
                        Logger.logError(HistoryDetailActivity.class.getName(), t);
                    }
                });
    }

    /**
     * Fills every section from one response. The customer name joins first and last name with one
     * space. The order number line is the resource text, then " #", then the unique id, so an id
     * of 1045 shows as that text followed by " #1045".
     */
    private void showOrderDetail(RequestDetailResponse detail) {
        OrderReceipt order = detail.getRequest();
        // The item rows put this currency in front of their prices.
        repository.setCurrency(detail.getCurrency());

        if (detail.getStoreDetail() != null) {
            storeNameText.setText(detail.getStoreDetail().getName());
            // The launcher icon is shown both while the store image loads and when loading fails;
            // dontAnimate skips Glide's fade-in.
            Glide.with(this).load(detail.getStoreDetail().getImageUrl()).dontAnimate()
                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null))
                    .error(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher2, null)).into(storeImage);
        }
        if (detail.getUserDetail() != null) {
            customerNameText.setText(detail.getUserDetail().getFirstName() + " " + detail.getUserDetail().getLastName());
        }
        orderNumberText.setText(getResources().getString(R.string.text_order_number) + " #" + order.getUniqueId());
        try {
            // The completion time is parsed with apiClient.isoDateFormat and shown as a short date
            // and an AM/PM time, joined by a space. On a ParseException the date view keeps its
            // layout text.
            Date date = apiClient.isoDateFormat.parse(order.getCompletedAt());
            orderDateText.setText(apiClient.shortDateFormat.format(date) + " " + apiClient.timeAmPmFormat.format(date));
        } catch (ParseException e) {
            Logger.logError(HistoryDetailActivity.class.getName(), e);
        }
        pickupAddressText.setText(firstAddress(order.getPickupAddresses()));
        destinationAddressText.setText(firstAddress(order.getDestinationAddresses()));

        if (order.getCartDetail() != null && order.getCartDetail().getStores() != null) {
            // The vertical layout manager and the adapter are set only when the cart has a store
            // list. Nested scrolling is turned off for this list.
            itemList.setLayoutManager(new LinearLayoutManager(this));
            itemList.setAdapter(new OrderDetailAdapter(order.getCartDetail().getStores()));
            itemList.setNestedScrollingEnabled(false);
        }

        OrderBill bill = order.getPaymentDetail();
        if (bill != null) {
            // The currency is put directly before the formatted amount, with no space. Payment
            // mode shows the cash text when isPaymentModeCash is true, and the card text
            // otherwise.
            totalText.setText(detail.getCurrency() + apiClient.priceFormat.format(bill.getTotal()));
            profitText.setText(detail.getCurrency() + apiClient.priceFormat.format(bill.getTotalProviderIncome()));
            paymentModeText.setText(bill.isPaymentModeCash() ? getResources().getString(R.string.text_cash)
                    : getResources().getString(R.string.text_card));
        }
    }

    /**
     * The address lists may be absent or empty; then nothing is shown.
     */
    private String firstAddress(List<Address2> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        // Only the first address's text is returned; any further entries are ignored.
        return addresses.get(0).getAddress();
    }
}
