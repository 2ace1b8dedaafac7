/*
 * Lists the provider's active delivery requests in a swipe-to-refresh RecyclerView. The list is
 * loaded from the server and reloaded on a pull or on order-status and store-cancel broadcasts.
 * onCreate keeps the host activity, onCreateView finds the views, and onActivityCreated creates
 * the receiver and the shared list before building the list view. onStart registers the receiver
 * and onStop unregisters it. loadActiveOrders refills the shared list in place, toggles the empty
 * view, refreshes the adapter and updates the activity's badge; a tapped row opens a screen chosen
 * by its first order's delivery status.
 */
package com.veldedor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldedor.AvailableDeliveryActivity;
import com.veldedor.CompleteOrderActivity;
import com.veldedor.adapter.AvailableDeliveryAdapter;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.Order;
import com.veldedor.model.RequestList;
import com.veldedor.response.RequestListResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeliveryFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private AvailableDeliveryAdapter adapter;
    /**
     * Both callbacks of loadActiveOrders stop this spinner, so a pull that ends in success or in
     * network failure hides it.
     */
    public SwipeRefreshLayout refreshLayout;
    private DeliveryStatusReceiver receiver;
    /**
     * The adapter is given this same list object, so new data clears and refills it rather than
     * replacing it.
     */
    public ArrayList<RequestList> activeOrders;
    private AvailableDeliveryActivity activity;
    private LinearLayout emptyLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_active_delivery, container, false);
        recyclerView = rootView.findViewById(R.id.rcvActiveDelivery);
        refreshLayout = rootView.findViewById(R.id.srlActiveDelivery);
        emptyLayout = rootView.findViewById(R.id.ivEmpty);
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends the provider ID and server token. If building the JSON throws, the error is logged and
     * the request still goes out with whatever fields were already put.
     */
    public void loadActiveOrders() {
        JSONObject object = new JSONObject();
        try {
            object.put("provider_id", activity.session.getProviderId());
            object.put("server_token", activity.session.getServerToken());
        } catch (JSONException e1) {
            Logger.logError("HOME_FRAGMENT", e1);

        }
        Logger.log("GET_ACTIVE_ORDERS", object.toString());
        retrofit2.Call<RequestListResponse> call = ApiClient.getRetrofit().create(ApiInterface.class).getActiveOrders(ApiClient.createJsonBody(object));
        call.enqueue(new retrofit2.Callback<RequestListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<RequestListResponse> call, retrofit2.Response<RequestListResponse> response) {

                // The list is refilled before updateEmptyState and setupRecyclerView so both see
                // the new rows; the response is handed to parseOrderList unchecked here.
                activeOrders.clear();
                activeOrders.addAll(activity.apiClient.parseOrderList(response));
                updateEmptyState();
                setupRecyclerView();
                // Passes the new row count to the activity's setBadge, with 1 as the first
                // argument.
                activity.setBadge(1, activeOrders.size());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(retrofit2.Call<RequestListResponse> call, Throwable t) {
                // On a network failure the list keeps its previous rows; the spinner is stopped
                // and a failure dialog is shown.
                Logger.logError("HOME_FRAGMENT", t);
                refreshLayout.setRefreshing(false);
                DialogUtils.showNetworkFailure(activity);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException under any other activity. The cached reference supplies the
        // session, apiClient, badge and navigation used throughout the fragment.
        activity = (AvailableDeliveryActivity) getActivity();
    }

    /**
     * The adapter, layout manager, divider and click listener are created once for each view; later
     * calls only refresh the existing adapter.
     */
    public void setupRecyclerView() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else {
            adapter = new AvailableDeliveryAdapter(this.activity, this.activeOrders);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(this.activity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, this.recyclerView, new OnItemClickListener() {
                @Override
                public void onItemClick(View viewClicked, int position) {
                    // The position indexes activeOrders directly. Only the first order of the
                    // request decides the action, so each request must hold at least one order.
                    final RequestList request = activeOrders.get(position);
                    final Order order = request.getRequests().get(0);
                    // Odd statuses 11 to 21 reopen the running delivery, 25 opens the completion
                    // screen with GO_TO_INVOICE set, and any other status only toasts its number.
                    // For example, status 17 opens the active delivery and 23 shows a toast.
                    switch (order.getDeliveryStatus()) {

                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        case 19:
                        case 21:
                            activity.openActiveDelivery(request.getId(), false);
                            break;
                        case 25:
                            openCompleteOrder(order, request.getId(), true, true);
                            break;
                        default:
                            DialogUtils.showToast(activity.getResources().getString(R.string.text_delivery_status)
                                    + " " + order.getDeliveryStatus(), activity);
                    }
                }

                @Override
                public void onItemLongClick(View v, int position) {

                }
            }));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered as not exported, so only this app's broadcasts reach the receiver. Both
        // actions lead to the same reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("veldedor.provider.ORDER_STATUS");
        intentFilter.addAction("veldedor.provider.STORE_CANCELED_REQUEST");
        androidx.core.content.ContextCompat.registerReceiver(activity, receiver, intentFilter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver and list are created before setupRecyclerView so the adapter is given the
        // live list; a new view gets a new adapter.
        receiver = new DeliveryStatusReceiver();
        activeOrders = new ArrayList<>();
        adapter = null;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadActiveOrders();
            }
        });
        setupRecyclerView();
    }


    /**
     * The Order and request ID go inside a nested bundle stored under "BUNDLE", with the payment
     * entries set to null. BACK_TO_ACTIVE_DELIVERY is a top-level extra.
     */
    private void openCompleteOrder(Order order, String requestId, boolean goToInvoice, boolean isFromActiveDelivery) {
        Intent intent = new Intent(activity, CompleteOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("GO_TO_INVOICE", goToInvoice);
        bundle.putParcelable("ORDER_PAYMENT", null);
        bundle.putString("PAYMENT", null);
        bundle.putParcelable("USER_DETAIL", order);
        bundle.putString("request_id", requestId);
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("BACK_TO_ACTIVE_DELIVERY", isFromActiveDelivery);
        startActivity(intent);
        // Called right after startActivity so that the slide animation applies to this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Exactly one of the empty placeholder and the list is visible, chosen by whether activeOrders
     * has any rows.
     */
    private void updateEmptyState() {
        if (activeOrders.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; without it, broadcasts would keep reaching a
        // stopped fragment.
        activity.unregisterReceiver(receiver);
    }

    private class DeliveryStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Order status changes and store cancellations alike trigger the same full reload,
            // behind a progress dialog.
            DialogUtils.showProgress(activity, false);
            loadActiveOrders();
        }
    }
}
