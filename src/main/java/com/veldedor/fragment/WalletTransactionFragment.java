/*
 * Lists the provider's wallet requests and lets one be cancelled after a confirmation dialog. As
 * on the history screen, onCreate captures the host activity and onActivityCreated builds the
 * list, then loads it. The adapter is given this fragment, and the public openTransactionDetail
 * and showCancelDialog methods can be called from outside it. A confirmed cancel posts
 * cancelWithdrawal, whose success reloads the whole list through loadTransactions.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.WalletTransactionActivity;
import com.veldedor.WalletTransactionDetailActivity;
import com.veldedor.adapter.WalletTransactionAdapter;
import com.veldedor.component.ConfirmDialog;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.WalletRequest;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.response.WalletTransactionResponse;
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

public class WalletTransactionFragment extends androidx.fragment.app.Fragment {

    final static public String TAG = WalletTransactionFragment.class.getName();
    private WalletTransactionActivity activity;
    private ArrayList<WalletRequest> transactions;
    private RecyclerView recyclerView;
    private WalletTransactionAdapter adapter;
    /**
     * Kept so showCancelDialog can tell whether a confirmation is already on screen.
     */
    private ConfirmDialog cancelDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_wallet_transection, container, false);
        recyclerView = rootView.findViewById(R.id.rcvWalletData);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WalletTransactionActivity, otherwise the cast throws; session and
        // apiClient are read from it in the requests.
        this.activity = (WalletTransactionActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
        loadTransactions();
    }

    private void setupList() {
        // The adapter holds this same list, so loads clear and refill it instead of assigning a
        // new one.
        transactions = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new WalletTransactionAdapter(this, transactions);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the detail screen with the whole WalletRequest as the BUNDLE extra and slide
     * animations in place of the default transition.
     */
    public void openTransactionDetail(WalletRequest detail) {
        Intent intent = new Intent(activity, WalletTransactionDetailActivity.class);
        intent.putExtra("BUNDLE", detail);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows one confirmation at a time: a call while the dialog is showing returns at once, so
     * repeated taps cannot stack dialogs or send duplicate cancels. Once dismissed, the dialog is
     * replaced by a new one on the next call.
     */
    public void showCancelDialog(final String requestId) {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }
        cancelDialog = new ConfirmDialog(activity,
                activity.getResources().getString(R.string.text_cancel_wallet_request),
                activity.getResources().getString(R.string.msg_are_you_sure),
                activity.getResources().getString(R.string.text_cancel),
                activity.getResources().getString(R.string.text_ok)) {
            @Override
            public void onFirstButtonClick() {
                dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                // The cancel request starts before the dialog closes; its progress dialog and the
                // reload come from cancelWithdrawal.
                cancelWithdrawal(requestId);
                dismiss();
            }
        };
        cancelDialog.show();
    }

    /**
     * Uses the same request shape as the history screen: token, provider id and type 8, posted to
     * the wallet transaction endpoint. Success replaces and sorts the rows in place; a false flag
     * shows the error code; an HTTP error or a network failure keeps the old rows.
     */
    private void loadTransactions() {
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
                .getWalletTransaction(ApiClient.createJsonBody(jsonObject))
                .enqueue(new retrofit2.Callback<WalletTransactionResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<WalletTransactionResponse> call,
                            retrofit2.Response<WalletTransactionResponse> response) {
                        DialogUtils.dismissProgress();
                        if (activity.apiClient.checkResponse(response)) {
                            if (response.body().getSuccess()) {
                                transactions.clear();
                                transactions.addAll(response.body().getWalletRequestDetail());
                                // Sorting comes before notifyDataSetChanged, so the adapter draws
                                // the final order.
                                Collections.sort(transactions, new Comparator<WalletRequest>() {
                                    @Override
                                    public int compare(WalletRequest existedOrder,
                                            WalletRequest newOrder) {
                                        return compareDates(existedOrder.getCreatedAt(),
                                                newOrder.getCreatedAt());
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
                    public void onFailure(retrofit2.Call<WalletTransactionResponse> call, Throwable t) {
                        Logger.logError(TAG, t);
                        DialogUtils.showNetworkFailure(activity);
                    }
                });

    }

    /**
     * Posts the request id with a status of 5 and type 8 to the cancel endpoint. On success the
     * list is fetched again, so the cancelled row shows the state the server returns rather than
     * being edited locally; a false flag shows the error code.
     */
    private void cancelWithdrawal(String id) {
        DialogUtils.showProgress(activity, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wallet_status ", 5);
            jsonObject.put("id", id);
            jsonObject.put("type", 8);
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class)
                .cancelWithdrawalRequest(ApiClient.createJsonBody(jsonObject))
                .enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<ProviderStatusResponse> call,
                            retrofit2.Response<ProviderStatusResponse> response) {
                        DialogUtils.dismissProgress();
                        if (activity.apiClient.checkResponse(response)) {
                            if (response.body().getSuccess()) {
                                loadTransactions();
                            } else {
                                DialogUtils
                                        .showErrorCode(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                        Logger.logError(TAG, t);
                        DialogUtils.showNetworkFailure(activity);
                    }
                });

    }

    /**
     * Parses both strings with isoDateFormat, reformats them with dateTimeFormat and compares the
     * text with the second argument first, reversing String.compareTo's order. A parse failure is
     * logged and the pair counts as equal.
     */
    private int compareDates(String existedDate, String newDate) {
        try {
            SimpleDateFormat serverDateFormat = activity.apiClient.isoDateFormat;
            SimpleDateFormat compareDateFormat = activity.apiClient.dateTimeFormat;
            String secondDate = compareDateFormat.format(serverDateFormat.parse(newDate));
            String firstDate = compareDateFormat.format(serverDateFormat.parse(existedDate));
            return secondDate.compareTo(firstDate);
        } catch (ParseException e) {
            Logger.logError(WalletTransactionFragment.class.getName(), e);
        }
        return 0;
    }
}
