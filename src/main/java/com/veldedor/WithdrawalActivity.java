/*
 * Lets the provider request a wallet withdrawal paid either to a saved bank account or in cash.
 * onCreate loads the provider's bank accounts into a spinner. When none exist, the spinner is
 * swapped for an add-bank link that opens AddBankDetailActivity with request code 34, and a
 * successful result reloads the list. The radio group keeps isCash and the bank section in step.
 * After validateInput checks the amount, description and bank choice, submitWithdrawal posts the
 * request and closes the screen on success. The bank list, its adapter and selectedBank are shared
 * by the loader, the spinner and the submit path.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.veldedor.adapter.BankSpinnerAdapter;
import com.veldedor.component.CustomFontButton;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.BankDetail;
import com.veldedor.model.Withdrawal;
import com.veldedor.response.BankDetailResponse;
import com.veldedor.response.ProviderStatusResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WithdrawalActivity extends BaseActivity {

    private LinearLayout bankLayout;
    private CustomFontEditTextView amountInput, descriptionInput;
    private CustomFontTextView addBankAccountText;
    private Spinner bankSpinner;
    private RadioButton bankAccountRadio, cashRadio;
    private RadioGroup methodGroup;
    private CustomFontButton withdrawButton;
    private ArrayList<BankDetail> bankList;
    private BankDetail selectedBank;
    private BankSpinnerAdapter bankAdapter;
    /**
     * Mirrors the radio group; when true, the bank section is hidden and validation passes without
     * a selected bank.
     */
    private boolean isCash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // Created before initBankSpinner because the adapter wraps this same list, which later
        // loads change in place.
        bankList = new ArrayList<>();
        initToolbar();
        setTitleText(getResources().getString(R.string.text_withdrawal));
        bindViews();
        setupListeners();
        // The adapter must exist before getBankDetails runs, since its callback calls
        // notifyDataSetChanged on it.
        initBankSpinner();
        getBankDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the add-bank flow uses code 34, and the list reloads only when that screen
            // returns RESULT_OK.
            if (requestCode == 34) {
                getBankDetails();
            }
        }
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    protected void bindViews() {
        bankAccountRadio = findViewById(R.id.rbBankAccount);
        cashRadio = findViewById(R.id.rbCash);
        methodGroup = findViewById(R.id.radioGroup2);
        amountInput = findViewById(R.id.etAmount);
        descriptionInput = findViewById(R.id.etDescription);
        bankSpinner = findViewById(R.id.spinnerBank);
        bankLayout = findViewById(R.id.llSelectBank);
        withdrawButton = findViewById(R.id.btnWithdrawal);
        addBankAccountText = findViewById(R.id.tvAddBankAccount);
        DialogUtils.setRoundRectBackground(this, findViewById(R.id.tvSelectMethod));
    }

    @Override
    protected void setupListeners() {
        methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbBankAccount:
                        isCash = false;
                        bankLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbCash:
                        isCash = true;
                        bankLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
        // Checked after the listener is attached, so the listener runs and sets the bank-account
        // defaults: isCash false and the bank section visible.
        bankAccountRadio.setChecked(true);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnWithdrawal) {
            if (validateInput()) {
                submitWithdrawal();
            }
        }
    }

    private void getBankDetails() {
        DialogUtils.showProgress(WithdrawalActivity.this, false);
        BankDetail detail = new BankDetail();
        detail.setBankHolderId(session.getProviderId());
        // Holder type 8 is the same code that submitWithdrawal sends as the withdrawal type.
        detail.setBankHolderType(8);
        detail.setServerToken(session.getServerToken());

        ApiClient.getRetrofit().create(ApiInterface.class).getBankDetail(ApiClient.createGsonBody(detail))
                .enqueue(new Callback<BankDetailResponse>() {
                    @Override
                    public void onResponse(Call<BankDetailResponse> call, Response<BankDetailResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                // Cleared and refilled rather than replaced, because bankAdapter
                                // holds a reference to this exact list.
                                bankList.clear();
                                bankList.addAll(response.body().getBankDetail());
                                bankAdapter.notifyDataSetChanged();
                            } else {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), WithdrawalActivity.this);
                            }
                            // Runs after both success and a server error, so an empty list after a
                            // failed load also shows the add-bank link instead of an empty
                            // spinner.
                            showAddBankLink(bankList.isEmpty());
                        }
                    }

                    @Override
                    public void onFailure(Call<BankDetailResponse> call, Throwable t) {
                        Logger.logError("BANK_DETAIL_ACTIVITY", t);
                        DialogUtils.showNetworkFailure(WithdrawalActivity.this);
                    }
                });
    }

    private void initBankSpinner() {
        bankAdapter = new BankSpinnerAdapter(WithdrawalActivity.this, R.layout.item_spinner_bank, bankList);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selectedBank stays null until the spinner reports a selection, and validateInput
                // checks it for bank withdrawals.
                selectedBank = bankList.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    private void showAddBankLink(boolean show) {
        // With no accounts, the link opens the add-bank screen; otherwise the null listener
        // removes the click handler, so the hidden link does nothing.
        View.OnClickListener onClickListener = null;
        if (show) {
            bankSpinner.setVisibility(View.GONE);
            addBankAccountText.setVisibility(View.VISIBLE);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WithdrawalActivity.this, AddBankDetailActivity.class);
                    startActivityForResult(intent, 34);
                }
            };
        } else {
            bankSpinner.setVisibility(View.VISIBLE);
            addBankAccountText.setVisibility(View.GONE);
        }
        addBankAccountText.setOnClickListener(onClickListener);
    }

    private void submitWithdrawal() {
        DialogUtils.showProgress(WithdrawalActivity.this, false);
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.setId(session.getProviderId());
        withdrawal.setServerToken(session.getServerToken());
        // Set whatever isCash is, so for a cash withdrawal this may be null or the last bank
        // picked.
        withdrawal.setTransactionDetails(selectedBank);
        withdrawal.setPaymentModeCash(isCash);
        // The description is trimmed before sending.
        withdrawal.setDescription(descriptionInput.getText().toString().trim());
        withdrawal.setType(8);
        // Safe to parse only after validateInput has passed the amount through isPositiveNumber.
        withdrawal.setRequestedWalletAmount(Double.valueOf(amountInput.getText().toString()));

        ApiClient.getRetrofit().create(ApiInterface.class).createWithdrawalRequest(ApiClient.createGsonBody(withdrawal))
                .enqueue(new Callback<ProviderStatusResponse>() {
                    @Override
                    public void onResponse(Call<ProviderStatusResponse> call, Response<ProviderStatusResponse> response) {
                        if (apiClient.checkResponse(response)) {
                            DialogUtils.dismissProgress();
                            if (response.body().getSuccess()) {
                                // Success leaves through onBackPressed, so the same slide-out
                                // animation plays as for the Back button.
                                onBackPressed();
                            } else {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), WithdrawalActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderStatusResponse> call, Throwable t) {
                        Logger.logError("BANK_DETAIL_ACTIVITY", t);
                        DialogUtils.showNetworkFailure(WithdrawalActivity.this);
                    }
                });
    }

    @Override
    protected boolean validateInput() {
        // Checks run in order and stop at the first failure, which is flagged and focused on its
        // field (or shown as a toast for the bank). For example, an invalid amount with an empty
        // description reports only the amount.
        String error = null;
        if (!DialogUtils.isPositiveNumber(amountInput.getText().toString())) {
            error = getResources().getString(R.string.msg_plz_enter_valid_amount);
            amountInput.setError(error);
            amountInput.requestFocus();
        } else if (TextUtils.isEmpty(descriptionInput.getText().toString())) {
            error = getResources().getString(R.string.msg_enter_description);
            descriptionInput.setError(error);
            descriptionInput.requestFocus();
        } else if (!isCash && selectedBank == null) {
            error = getResources().getString(R.string.msg_plz_add_bank_detail);
            DialogUtils.showToast(error, this);
        }
        // Valid only when none of the checks set an error text.
        return TextUtils.isEmpty(error);
    }
}
