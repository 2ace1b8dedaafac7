/*
 * Lists the provider's bank accounts and lets the user add, edit, delete and select one, each
 * through an asynchronous Retrofit call. getBankDetails, deleteBankDetail and selectBankDetail
 * follow the same pattern: show progress, fill a BankDetail request from the session and enqueue
 * it. On a valid, successful response they update bankDetails and notify the adapter; otherwise
 * they show the server's error code. The list object given to the adapter is never replaced, only
 * cleared and refilled. Adding and editing happen in AddBankDetailActivity, and a RESULT_OK from
 * it reloads the whole list.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldedor.adapter.BankDetailAdapter;
import com.veldedor.component.ConfirmationCodeDialog;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.BankDetail;
import com.veldedor.response.BankDetailResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Response;

import java.util.ArrayList;

public class BankDetailActivity extends BaseActivity {

    private FloatingActionButton addButton;
    /**
     * Created in onCreate before initRecyclerView passes it to the adapter; every later update
     * works on this one instance.
     */
    private ArrayList<BankDetail> bankDetails;
    private RecyclerView recyclerView;
    private BankDetailAdapter adapter;

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BankDetailAdapter(this, bankDetails);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * Asks for the list with the session's provider id, holder type 8 and the server token. On
     * success the server's list replaces the local contents; an unsuccessful body leaves the old
     * entries on screen.
     */
    private void getBankDetails() {
        DialogUtils.showProgress(this, false);
        BankDetail bankDetail = new BankDetail();
        bankDetail.setBankHolderId(session.getProviderId());
        bankDetail.setBankHolderType(8);
        bankDetail.setServerToken(session.getServerToken());
        ApiClient.getRetrofit().create(ApiInterface.class)
                .getBankDetail(ApiClient.createGsonBody(bankDetail)).enqueue(new retrofit2.Callback<BankDetailResponse>() {
            @Override
            public void onResponse(retrofit2.Call<BankDetailResponse> call, Response<BankDetailResponse> response) {
                // checkResponse hides the progress dialog itself on an invalid response.
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // clear followed by addAll keeps the instance that was passed to the
                        // adapter's constructor, so notifyDataSetChanged alone redraws it.
                        bankDetails.clear();
                        bankDetails.addAll(response.body().getBankDetail());
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), BankDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BankDetailResponse> call, Throwable t) {
                Logger.logError("BANK_DETAIL_ACTIVITY", t);
                DialogUtils.showNetworkFailure(BankDetailActivity.this);
            }
        });
    }

    /**
     * The add button passes null here; any entry goes in the BUNDLE extra. Request code 34 is the
     * one onActivityResult checks before reloading.
     */
    public void openEditor(BankDetail bankDetail) {
        Intent intent = new Intent(this, AddBankDetailActivity.class);
        intent.putExtra("BUNDLE", bankDetail);
        startActivityForResult(intent, 34);
    }

    public void confirmDelete(final BankDetail selectedBankDetail) {
        // without a social id the account password is asked before deleting
        if (TextUtils.isEmpty(session.getSocialId())) {
            // The password is read from the field the callback receives as editTextMobile, typed
            // as masked text. OK with that field empty sets an error and keeps the dialog open; a
            // non-empty value is stored on the entry, the delete starts and the dialog closes.
            new ConfirmationCodeDialog(this,
                    getResources().getString(R.string.text_verify_account),
                    getResources().getString(R.string.msg_enter_password_which_used_in_register),
                    getResources().getString(R.string.text_cancel),
                    getResources().getString(R.string.text_ok),
                    "",
                    getResources().getString(R.string.text_password),
                    false,
                    InputType.TYPE_CLASS_TEXT,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                @Override
                public void onClickCancelButton() {
                    dismiss();
                }

                @Override
                public void onClickOkButton(CustomFontEditTextView editTextCode, CustomFontEditTextView editTextMobile) {
                    if (!editTextMobile.getText().toString().isEmpty()) {
                        selectedBankDetail.setPassword(editTextMobile.getText().toString());
                        deleteBankDetail(selectedBankDetail);
                        dismiss();
                    } else {
                        editTextMobile.setError(getString(R.string.msg_enter_password));
                    }
                }
            }.show();
        } else {
            // Accounts with a social id send an empty password and are deleted without a prompt.
            selectedBankDetail.setPassword("");
            deleteBankDetail(selectedBankDetail);
        }
    }

    /**
     * Copies the entry's id into bankDetailId and adds holder id, holder type 8 and social id
     * before sending. On success the response's bank list replaces the local list, so the row
     * disappears only after the server answers.
     */
    private void deleteBankDetail(final BankDetail selectedBankDetail) {
        DialogUtils.showProgress(this, false);
        selectedBankDetail.setBankDetailId(selectedBankDetail.getId());
        selectedBankDetail.setBankHolderId(session.getProviderId());
        selectedBankDetail.setBankHolderType(8);
        selectedBankDetail.setSocialId(session.getSocialId());

        ApiClient.getRetrofit().create(ApiInterface.class)
                .deleteBankDetail(ApiClient.createGsonBody(selectedBankDetail)).enqueue(new retrofit2.Callback<BankDetailResponse>() {
            @Override
            public void onResponse(retrofit2.Call<BankDetailResponse> call, Response<BankDetailResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        bankDetails.clear();
                        bankDetails.addAll(response.body().getBankDetail());
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), BankDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<BankDetailResponse> call, Throwable t) {
                Logger.logError("BANK_DETAIL_ACTIVITY", t);
                DialogUtils.showNetworkFailure(BankDetailActivity.this);
            }
        });
    }

    /**
     * Changes the passed entry, adding the same request fields as deleteBankDetail plus the server
     * token. After success every entry is unmarked and only the passed one is marked, so at most
     * one is selected locally. The mark appears in the list only if the passed object is itself a
     * list element.
     */
    public void selectBankDetail(final BankDetail selectedBankDetail) {
        DialogUtils.showProgress(this, false);
        selectedBankDetail.setBankDetailId(selectedBankDetail.getId());
        selectedBankDetail.setBankHolderId(session.getProviderId());
        selectedBankDetail.setBankHolderType(8);
        selectedBankDetail.setSocialId(session.getSocialId());
        selectedBankDetail.setServerToken(session.getServerToken());

        ApiClient.getRetrofit().create(ApiInterface.class)
                .selectBankDetail(ApiClient.createGsonBody(selectedBankDetail)).enqueue(new retrofit2.Callback<ProviderStatusResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
                if (apiClient.checkResponse(response)) {
                    DialogUtils.dismissProgress();
                    if (response.body().getSuccess()) {
                        // set all unselected
                        for (BankDetail bankDetail : bankDetails) {
                            bankDetail.setSelected(false);
                        }
                        selectedBankDetail.setSelected(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), BankDetailActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ProviderStatusResponse> call, Throwable t) {
                Logger.logError("BANK_DETAIL_ACTIVITY", t);
                DialogUtils.showNetworkFailure(BankDetailActivity.this);
            }
        });
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void bindViews() {
        recyclerView = findViewById(R.id.rcvBankDetail);
        addButton = findViewById(R.id.floatingBtnAddBankDetail);
    }

    @Override
    protected void setupListeners() {
        addButton.setOnClickListener(this);
    }

    /**
     * Only request code 34 with RESULT_OK reloads from the server; a cancelled editor leaves the
     * list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 34:
                    getBankDetails();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The add button is the only view given this listener, in setupListeners.
        switch (view.getId()) {
            case R.id.floatingBtnAddBankDetail:
                openEditor(null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details_view);
        // The list must exist before initRecyclerView hands it to the adapter, and the adapter
        // must exist before getBankDetails, whose callback notifies it.
        bankDetails = new ArrayList<>();
        initToolbar();
        setTitleText(getResources().getString(R.string.text_bank_detail));
        bindViews();
        setupListeners();
        initRecyclerView();
        getBankDetails();
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }
}
