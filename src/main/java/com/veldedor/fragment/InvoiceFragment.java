/*
 * Shows an order's invoice: a fare breakdown list, rows for time, distance and payment method,
 * rows for each payment source, a total and a payment message. The invoice comes from the host
 * activity's orderPayment when that is already set; otherwise it is fetched from getInvoice using
 * the session token, provider id and request id. Once the invoice is held, setupRecycler,
 * showDistanceItems, showSummaryItems and updatePaymentMessage fill the views, and the two show
 * methods write into rows already present in their containers by child index. The submit button
 * posts is_provider_show_invoice as true and, on success, hands control to the activity's feedback
 * fragment.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.CompleteOrderActivity;
import com.veldedor.adapter.InvoiceAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.model.InvoiceItem;
import com.veldedor.model.OrderBill;
import com.veldedor.response.PaymentResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.data.repository.AppRepository;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for loading oder invoice
 */
public class InvoiceFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreate; every network call, formatter and session value in this
     * fragment is reached through it.
     */
    private CompleteOrderActivity activity;
    private RecyclerView itemRecycler;
    /**
     * Stays null until it is copied from the activity or loaded from the server, and the rendering
     * methods dereference it without checks, so they must only run after it is set.
     */
    private OrderBill invoice;
    private CustomFontTextViewTitle totalText;
    private LinearLayout distanceContainer;
    private CustomFontButton submitButton;
    private LinearLayout paymentContainer;
    private CustomFontTextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views looked up here are used from onActivityCreated on, which runs after
        // onCreateView.
        View view = inflater.inflate(com.faras.deliveryman.R.layout.fragment_order_invoice, container, false);
        distanceContainer = view.findViewById(com.faras.deliveryman.R.id.llInvoiceDistance);
        paymentContainer = view.findViewById(com.faras.deliveryman.R.id.llInvoicePayment);
        submitButton = view.findViewById(com.faras.deliveryman.R.id.btnInvoiceSubmit);
        totalText = view.findViewById(com.faras.deliveryman.R.id.tvOderTotal);
        itemRecycler = view.findViewById(com.faras.deliveryman.R.id.rcvInvoice);
        messageText = view.findViewById(com.faras.deliveryman.R.id.tvInvoiceMsg);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        activity = (CompleteOrderActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached before the branch, so the button responds whether the invoice
        // is local or still loading.
        submitButton.setOnClickListener(this);
        invoice = activity.orderPayment;
        if (invoice != null) {
            setupRecycler();
            showDistanceItems();
            showSummaryItems();
            // The flag passed is the inverse of backToActiveDelivery, so when backToActiveDelivery
            // is true and payment is cash the cash message shows; when it is false the other
            // message shows even for cash.
            updatePaymentMessage(!activity.backToActiveDelivery);
        } else {
            // The fetch is asynchronous, so the invoice views stay empty until the response
            // arrives and is rendered.
            loadInvoice(activity.requestId);
        }
        // With neither an order nor user details on the activity, there is nothing to submit, so
        // the button is removed from the layout.
        if (activity.order == null && activity.userDetails == null) {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * The prefix is joined directly to the formatted number with no separator, e.g. "$" and a
     * formatted 12.5 give "$" followed by that text.
     */
    private String formatWithPrefix(String prefix, Double value) {
        return prefix + activity.apiClient.priceFormat.format(value);
    }

    /**
     * The unit is appended with no space, so any spacing has to be part of the unit string itself.
     */
    private String formatWithUnit(Double value, String unit) {
        return activity.apiClient.priceFormat.format(value) + unit;
    }

    // return invoice item object
    private InvoiceItem createItem(String name, String label, int icon) {
        // Name becomes the row title, label the value text, and icon a drawable resource id that
        // the show methods resolve later.
        InvoiceItem summaryItem = new InvoiceItem();
        summaryItem.setName(name);
        summaryItem.setLabel(label);
        summaryItem.setIcon(icon);
        return summaryItem;
    }

    private void setupRecycler() {
        itemRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // A new layout manager and adapter are set on each call, and the adapter's list is built
        // from the current invoice by apiClient.buildFareBreakdown.
        itemRecycler.setAdapter(new InvoiceAdapter(activity.apiClient.buildFareBreakdown(invoice)));
    }

    private void updatePaymentMessage(boolean isOrderBillPending) {
        // The cash message appears only when payment is cash and the bill is not pending; every
        // other combination shows the other message.
        if (invoice.isPaymentModeCash() && !isOrderBillPending) {
            messageText.setText(getResources().getString(com.faras.deliveryman.R.string.msg_pay_cash));
        } else {
            messageText.setText(getResources().getString(com.faras.deliveryman.R.string.msg_pay_other));
        }
    }

    // Show invoice summary information
    private void showSummaryItems() {
        // loadInvoice stores the response currency in the repository before rendering, so a
        // fetched invoice is shown with the server's currency.
        String currencyInSymbol = AppRepository.getInstance().getCurrency();
        ArrayList<InvoiceItem> items = new ArrayList<>();
        // The wallet row is always added first, so it fills the container's first child.
        items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_wallet),
                formatWithPrefix(currencyInSymbol, invoice.getWalletPayment()),
                com.faras.deliveryman.R.drawable.ic_wallet));

        // The second row is cash or card, chosen by the invoice's payment mode, never both.
        if (invoice.isPaymentModeCash()) {
            items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_cash),
                    formatWithPrefix(currencyInSymbol, invoice.getCashPayment()),
                    com.faras.deliveryman.R.drawable.ic_cash));
        } else {
            items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_card),
                    formatWithPrefix(currencyInSymbol, invoice.getCardPayment()),
                    com.faras.deliveryman.R.drawable.ic_credit_card));
        }

        if (invoice.getPromoPayment() > 0) {
            // A promo row is only needed when the promo amount is above zero, so one extra row
            // layout is inflated into the container to receive it at the third position.
            paymentContainer.addView(LayoutInflater.from(activity).inflate(com.faras.deliveryman.R.layout.layout_invoice_item, null));
            items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_promo),
                    formatWithPrefix(currencyInSymbol, invoice.getPromoPayment()),
                    com.faras.deliveryman.R.drawable.ic_promo_code));
        }

        // Items are written by position: item i goes into the container's i-th child, which must
        // be a LinearLayout holding an ImageView followed by a LinearLayout of two text views for
        // name and label; any other shape makes the casts fail.
        for (int i = 0, size = items.size(); i < size; i++) {
            LinearLayout itemLayout = (LinearLayout) paymentContainer.getChildAt(i);
            ImageView itemImage = (ImageView) itemLayout.getChildAt(0);
            itemImage.setImageDrawable(AppCompatResources.getDrawable(activity, items.get(i).getIcon()));
            LinearLayout labelLayout = (LinearLayout) itemLayout.getChildAt(1);
            ((CustomFontTextView) labelLayout.getChildAt(0)).setText(items.get(i).getName());
            ((CustomFontTextView) labelLayout.getChildAt(1)).setText(items.get(i).getLabel());
        }
        // The total uses the same currency prefix and price format as the payment rows.
        totalText.setText(currencyInSymbol + activity.apiClient.priceFormat.format(invoice.getTotal()));
    }

    // Show invoice distance information
    private void showDistanceItems() {
        String distanceUnit;
        // The unit string is chosen from the invoice's distance unit flag and appended directly
        // after the formatted distance.
        if (invoice.isDistanceUnitMile()) {
            distanceUnit = getResources().getString(com.faras.deliveryman.R.string.unit_mile);
        } else {
            distanceUnit = getResources().getString(com.faras.deliveryman.R.string.unit_km);
        }

        ArrayList<InvoiceItem> items = new ArrayList<>();
        // The time row text is produced by DialogUtils.formatHoursMinutes from the invoice's total
        // time.
        items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_time_h_m),
                DialogUtils.formatHoursMinutes(invoice.getTotalTime()),
                com.faras.deliveryman.R.drawable.ic_wall_clock));
        items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_distance),
                formatWithUnit(invoice.getTotalDistance(), distanceUnit),
                com.faras.deliveryman.R.drawable.ic_route));
        // The pay row shows activity.paymentMethod as text, which on the loaded path is set from
        // the gateway name before this runs; only the icon depends on the payment mode.
        items.add(createItem(getResources().getString(com.faras.deliveryman.R.string.text_pay),
                activity.paymentMethod,
                invoice.isPaymentModeCash() ? com.faras.deliveryman.R.drawable.ic_cash : com.faras.deliveryman.R.drawable.ic_credit_card));
        // distanceContainer must already contain at least three rows of the same shape as the
        // payment rows, since nothing is inflated here.
        for (int i = 0, size = items.size(); i < size; i++) {
            LinearLayout itemLayout = (LinearLayout) distanceContainer.getChildAt(i);
            ImageView itemImage = (ImageView) itemLayout.getChildAt(0);
            itemImage.setImageDrawable(AppCompatResources.getDrawable(activity, items.get(i).getIcon()));
            LinearLayout labelLayout = (LinearLayout) itemLayout.getChildAt(1);
            ((CustomFontTextView) labelLayout.getChildAt(0)).setText(items.get(i).getName());
            ((CustomFontTextView) labelLayout.getChildAt(1)).setText(items.get(i).getLabel());
        }
    }

    /**
     * Loads the invoice of the given request.
     */
    private void loadInvoice(String requestId) {
        DialogUtils.showProgress(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were put.
            jsonObject.put("server_token", activity.session.getServerToken());
            jsonObject.put("provider_id", activity.session.getProviderId());
            jsonObject.put("request_id", requestId);
        } catch (JSONException e) {
            Logger.logError(InvoiceFragment.class.getName(), e);
        }
        Logger.log("orderPayment", "" + new Gson().toJson(jsonObject));
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        // The JSON body is wrapped by ApiClient.createJsonBody and the call runs asynchronously,
        // with Retrofit delivering callbacks on the main thread.
        Call<PaymentResponse> call = apiInterface.getInvoice(ApiClient.createJsonBody(jsonObject));
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call,
                                   Response<PaymentResponse> response) {
                // The progress dialog is closed before any check, so it goes away for rejected
                // responses too.
                DialogUtils.dismissProgress();
                // When apiClient.checkResponse rejects the response the callback stops and nothing
                // is rendered.
                if (!activity.apiClient.checkResponse(response))
                    return;
                if (response.body().getSuccess()) {
                    // Payment method and currency are stored before rendering because
                    // showDistanceItems reads the payment method and showSummaryItems reads the
                    // currency.
                    activity.paymentMethod = response.body().getPaymentGatewayName();
                    invoice = response.body().getOrderPayment();
                    AppRepository.getInstance().setCurrency(response.body().getCurrency());
                    setupRecycler();
                    showDistanceItems();
                    showSummaryItems();
                    // Passing false means a cash invoice fetched here always shows the cash
                    // message.
                    updatePaymentMessage(false);
                } else {
                    // The server's error code is handed to DialogUtils for display and the views
                    // stay empty.
                    DialogUtils.showErrorCode(response.body().getErrorCode(), activity);
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                // The failure is logged and a network failure message is shown; no retry is
                // attempted.
                Logger.logError("INVOICE_FRAGMENT", t);
                DialogUtils.showNetworkFailure(activity);
            }
        });
    }

    private void submitInvoice(String requestId) {
        DialogUtils.showProgress(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", activity.session.getServerToken());
            jsonObject.put("provider_id", activity.session.getProviderId());
            jsonObject.put("request_id", requestId);
            // Same identity fields as the invoice request, plus the flag that records that the
            // invoice was shown.
            jsonObject.put("is_provider_show_invoice", true);
        } catch (JSONException e) {
            Logger.logError(InvoiceFragment.class.getName(), e);
        }
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<ProviderStatusResponse> call = apiInterface.setShowInvoice(ApiClient.createJsonBody(jsonObject));
        call.enqueue(new Callback<ProviderStatusResponse>() {
            @Override
            public void onResponse(Call<ProviderStatusResponse> call,
                                   Response<ProviderStatusResponse> response) {
                DialogUtils.dismissProgress();
                if (!activity.apiClient.checkResponse(response))
                    return;
                if (response.body().getSuccess()) {
                    // Only a successful update moves the activity on to the feedback step.
                    activity.showFeedbackFragment();
                } else {
                    DialogUtils.showErrorCode(response.body().getErrorCode(), activity);
                }
            }

            @Override
            public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
                Logger.logError("INVOICE_FRAGMENT", t);
                DialogUtils.showNetworkFailure(activity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The submit button is the only view registered with this listener, so every other id
            // falls through.
            case com.faras.deliveryman.R.id.btnInvoiceSubmit:
                submitInvoice(activity.requestId);
                break;
            default:
                break;
        }
    }
}
