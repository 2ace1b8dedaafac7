/*
 * A form for adding a bank account, with three text fields and a save button. onCreate binds the
 * views, makes this activity the button's click handler, and then loadBankDetail either leaves the
 * form editable or fills it from the passed BankDetail and locks it. Pressing save runs
 * validateInput; if every field is filled, addBankDetail posts the account with ids and token from
 * the session and closes the screen on success. Both the back action and that close play the same
 * slide-out animation.
 */
package com.veldedor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.model.BankDetail;
import com.veldedor.response.BankDetailResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a bank account, or shows the one handed in through the "BUNDLE" extra. After an account
 * is saved the screen returns RESULT_OK, so the caller (request code 34) reloads its list.
 */
public class AddBankDetailActivity extends BaseActivity {

    private CustomFontEditTextView holderNameInput, accountNumberInput, routingNumberInput;
    private CustomFontButton saveButton;
    /**
     * Set only from the incoming extra; when it is non-null, the screen only shows the account.
     */
    private BankDetail bankDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_detail);
        initToolbar();
        // Starts with the add title; loadBankDetail replaces it when an account is shown.
        setTitleText(getResources().getString(R.string.text_add_bank_account));
        // Binding must come before setupListeners and loadBankDetail, because both use the bound
        // fields.
        bindViews();
        setupListeners();
        loadBankDetail();
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    protected void bindViews() {
        holderNameInput = findViewById(R.id.etAccountHolderName);
        accountNumberInput = findViewById(R.id.etAccountNumber);
        routingNumberInput = findViewById(R.id.etRoutingNumber);
        saveButton = findViewById(R.id.btnSaveBankDetail);
    }

    @Override
    protected void setupListeners() {
        // The activity itself is the listener, so clicks arrive in onClick below.
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the slide animation replaces the default transition of the
        // finishing screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered, and the id check limits the save to that button.
        if (v.getId() == R.id.btnSaveBankDetail) {
            if (validateInput()) {
                addBankDetail();
            }
        }
    }

    /**
     * A given account is only shown: its fields are filled in and locked, and nothing can be
     * saved.
     */
    private void loadBankDetail() {
        if (getIntent().getExtras() != null) {
            // If there are extras but no BUNDLE entry, bankDetail stays null and the form stays
            // editable.
            bankDetail = getIntent().getExtras().getParcelable("BUNDLE");
        }
        if (bankDetail != null) {
            setTitleText(getResources().getString(R.string.text_bank_detail));
            holderNameInput.setText(bankDetail.getAccountHolderName());
            accountNumberInput.setText(bankDetail.getAccountNumber());
            routingNumberInput.setText(bankDetail.getRoutingNumber());
            holderNameInput.setEnabled(false);
            accountNumberInput.setEnabled(false);
            routingNumberInput.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }
    }

    private void addBankDetail() {
        DialogUtils.showProgress(this, false);
        BankDetail detail = new BankDetail();
        // The holder id, token and social id come from the session, not from the form.
        detail.setBankHolderId(session.getProviderId());
        // Holder type 8 as on every other bank-detail request.
        detail.setBankHolderType(8);
        detail.setServerToken(session.getServerToken());
        detail.setSocialId(session.getSocialId());
        // Each value is trimmed before it is sent, matching the trimmed checks in validateInput.
        detail.setAccountHolderName(holderNameInput.getText().toString().trim());
        detail.setAccountNumber(accountNumberInput.getText().toString().trim());
        detail.setRoutingNumber(routingNumberInput.getText().toString().trim());

        // createGsonBody turns the BankDetail into the request body, and enqueue sends it
        // asynchronously; the callback runs on this activity later.
        ApiClient.getRetrofit().create(ApiInterface.class).addBankDetail(ApiClient.createGsonBody(detail))
                .enqueue(new Callback<BankDetailResponse>() {
                    @Override
                    public void onResponse(Call<BankDetailResponse> call, Response<BankDetailResponse> response) {
                        // If checkResponse fails, nothing more happens here. Otherwise the body's
                        // success flag decides between closing the screen and showing the server's
                        // error code.
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                // The caller reloads its list on RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), AddBankDetailActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BankDetailResponse> call, Throwable t) {
                        Logger.logError("ADD_BANK_DETAIL_ACTIVITY", t);
                    }
                });
    }

    /**
     * Every field is required; the first empty one gets the error and the focus.
     */
    @Override
    protected boolean validateInput() {
        // error stays null only when all three fields have text, which is the only case where the
        // method returns true. Example: name filled, account number blank; the account-number
        // field gets the error and focus, and the routing field is not checked.
        String error = null;
        if (TextUtils.isEmpty(holderNameInput.getText().toString().trim())) {
            error = getResources().getString(R.string.msg_enter_account_holder_name);
            holderNameInput.setError(error);
            holderNameInput.requestFocus();
        } else if (TextUtils.isEmpty(accountNumberInput.getText().toString().trim())) {
            error = getResources().getString(R.string.msg_enter_account_number);
            accountNumberInput.setError(error);
            accountNumberInput.requestFocus();
        } else if (TextUtils.isEmpty(routingNumberInput.getText().toString().trim())) {
            error = getResources().getString(R.string.msg_enter_personal_id_number);
            routingNumberInput.setError(error);
            routingNumberInput.requestFocus();
        }
        return TextUtils.isEmpty(error);
    }
}
