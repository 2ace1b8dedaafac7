/*
 * Lists the provider's wallet history, sorted with compareDates, and opens a detail screen for a
 * tapped entry. onCreate captures the host activity, then onActivityCreated builds the list and
 * starts the request. setupList must run first because the response callback refills the
 * transactions list the adapter already holds. A successful response replaces the list contents in
 * place, sorts them and notifies the adapter.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.WalletDetailActivity;
import com.veldedor.WalletTransactionActivity;
import com.veldedor.adapter.WalletHistoryAdapter;
import com.veldedor.listener.OnItemClickListener;
import com.veldedor.listener.RecyclerItemClickListener;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.Wallet;
import com.veldedor.response.WalletHistoryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryFragment extends androidx.fragment.app.Fragment {

    final static public String TAG = WalletHistoryFragment.class.getName();
    private ArrayList<Wallet> transactions;
    private WalletTransactionActivity activity;
    private RecyclerView recyclerView;
    private WalletHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_history, container, false);
        recyclerView = rootView.findViewById(R.id.rcvWalletData);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WalletTransactionActivity, otherwise the cast throws
        // ClassCastException; session and apiClient are read from it later.
        this.activity = (WalletTransactionActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
        loadWalletHistory();
    }

    private void setupList() {
        // The same list instance goes to the adapter and the click listener, so later loads clear
        // and refill it rather than replace it.
        transactions = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new WalletHistoryAdapter(this, transactions);
        recyclerView.setAdapter(adapter);
        recyclerView
                .addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The position indexes the sorted list, which is the order the adapter
                        // shows.
                        openHistoryDetail(transactions.get(position));
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    /**
     * Posts the server token, provider id and a type of 8 to the wallet history endpoint. On
     * success the rows are replaced and sorted; a false flag shows the error code; an HTTP error
     * or a network failure leaves the previous rows on screen.
     */
    private void loadWalletHistory() {
        DialogUtils.showProgress(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", activity.session.getServerToken());
            jsonObject.put("id", activity.session.getProviderId());
            jsonObject.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getWalletHistory(ApiClient.createJsonBody(jsonObject))
                .enqueue(new retrofit2.Callback<WalletHistoryResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<WalletHistoryResponse> call,
                            retrofit2.Response<WalletHistoryResponse> response) {
                        // Logs the body before the success check; response.body() may be null on an
                        // unsuccessful response.
                        Logger.log("WALLET_HISTORY", ApiClient.toGsonString(response.body()));
                        DialogUtils.dismissProgress();
                        if (activity.apiClient.checkResponse(response)) {
                            if (response.body().getSuccess()) {
                                transactions.clear();
                                transactions.addAll(response.body().getWalletHistory());
                                // Sorting happens before notifyDataSetChanged, so the adapter
                                // draws the final order.
                                Collections.sort(transactions, new Comparator<Wallet>() {
                                    @Override
                                    public int compare(Wallet existedOrder, Wallet newOrder) {
                                        return compareDates(existedOrder.getCreatedAt(), newOrder.getCreatedAt());
                                    }
                                });
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtils
                                        .showErrorCode(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<WalletHistoryResponse> call, Throwable t) {
                        Logger.logError(TAG, t);
                        DialogUtils.showNetworkFailure(activity);
                    }
                });

    }

    private void openHistoryDetail(Wallet detail) {
        Intent intent = new Intent(activity, WalletDetailActivity.class);
        // The whole Wallet goes to the detail screen as an extra under the key BUNDLE, and the
        // slide animations replace the default transition.
        intent.putExtra("BUNDLE", detail);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Parses both strings with isoDateFormat, reformats them with dateTimeFormat and compares the
     * text with the second argument first, which reverses the order String.compareTo would give. A
     * parse failure is logged and the pair counts as equal.
     */
    private int compareDates(String existedDate, String newDate) {
        try {
            SimpleDateFormat serverDateFormat = activity.apiClient.isoDateFormat;
            SimpleDateFormat compareDateFormat = activity.apiClient.dateTimeFormat;
            String secondDate = compareDateFormat.format(serverDateFormat.parse(newDate));
            String firstDate = compareDateFormat.format(serverDateFormat.parse(existedDate));
            return secondDate.compareTo(firstDate);
        } catch (ParseException e) {
            Logger.logError(WalletHistoryResponse.class.getName(), e);
        }
        return 0;
    }

}
