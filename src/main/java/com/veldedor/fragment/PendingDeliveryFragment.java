/*
 * Lists the provider's pending deliveries fetched from getNewOrder. The orders list is created in
 * onActivityCreated and refilled in place on each response, then the empty state, adapter and
 * badge are updated from it. Reloads come from the swipe gesture or from the activity through
 * ReceiverCallback.onRefresh; the callback and the activity's schedule are registered in onStart
 * and removed in onStop. Tapping a row opens that delivery through the activity.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldedor.AvailableDeliveryActivity;
import com.veldedor.BaseActivity;
import com.veldedor.adapter.DeliveryAdapter;
import com.veldedor.model.RequestList;
import com.veldedor.response.RequestListResponse;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Responsible for displaying provider pending delivery
 */

public class PendingDeliveryFragment extends Fragment implements View.OnClickListener, BaseActivity.ReceiverCallback {
    private RecyclerView recyclerView;
    /**
     * Public and shared with the adapter; its reference must stay fixed once the adapter is built.
     */
    public ArrayList<RequestList> orders;
    public SwipeRefreshLayout refreshLayout;
    private DeliveryAdapter adapter;
    private LinearLayout emptyView;
    private AvailableDeliveryActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.faras.deliveryman.R.layout.fragment_pending_delivery, container, false);
        recyclerView = view.findViewById(com.faras.deliveryman.R.id.rcvPendingDelivery);
        refreshLayout = view.findViewById(com.faras.deliveryman.R.id.srlPendingDelivery);
        emptyView = view.findViewById(com.faras.deliveryman.R.id.ivEmpty);
        return view;
    }

    @Override
    public void onRefresh() {
        loadPendingOrders();
        // When the activity triggers a reload, the spinner is turned on by hand, since no swipe
        // gesture has shown it.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AvailableDeliveryActivity) getActivity();
    }

    /**
     * The first call for each view builds the adapter and its listeners; later calls only refresh,
     * so the decoration and touch listener are never added twice. The adapter keeps the same list
     * instance, which is why the response clears and refills it rather than replacing it.
     */
    public void setupAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
        else {
            adapter = new DeliveryAdapter(activity, orders);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new OnItemClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                }

                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the same list the adapter displays, so the tapped row's
                    // id is taken from orders.
                    activity.openActiveDelivery(orders.get(position).getId(), false);
                }
            }));
        }
    }

    private void updateEmptyState() {
        // Exactly one of the empty view and the list is visible at a time.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void loadPendingOrders() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", activity.session.getProviderId());
            jsonObject.put("server_token", activity.session.getServerToken());
        } catch (JSONException e) {
            Logger.logError("HOME_FRAGMENT", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).getNewOrder(ApiClient.createJsonBody(jsonObject)).enqueue(new Callback<RequestListResponse>() {
            @Override
            public void onResponse(Call<RequestListResponse> call, Response<RequestListResponse> response) {
                // Clearing first keeps the list from holding duplicates; it is then refilled with
                // whatever parseOrderList returns for this response.
                orders.clear();
                orders.addAll(activity.apiClient.parseOrderList(response));
                updateEmptyState();
                setupAdapter();
                // Badge slot 0 receives the number of pending orders just loaded.
                activity.setBadge(0, orders.size());
                refreshLayout.setRefreshing(false);
                DialogUtils.dismissProgress();
            }

            @Override
            public void onFailure(Call<RequestListResponse> call, Throwable t) {
                Logger.logError("HOME_FRAGMENT", t);
                // On failure the previous list stays on screen and only the spinner stops.
                refreshLayout.setRefreshing(false);
                DialogUtils.showNetworkFailure(activity);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and clearing in onStop means the activity only calls back while
        // this fragment is visible.
        activity.setReceiverCallback(this);
        activity.startSchedule();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must exist before setupAdapter hands it to the adapter; a new view gets a new
        // adapter on the new list.
        orders = new ArrayList<>();
        adapter = null;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe already shows the spinner, so this listener only starts the load.
                loadPendingOrders();
            }
        });
        // The first call builds the adapter on the still-empty list.
        setupAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.setReceiverCallback(null);
        activity.stopSchedule();
    }

    @Override
    public void onClick(View v) {

    }
}
