/*
 * Shows the details of one wallet transaction received as a Parcelable under the "BUNDLE" extra.
 * It fills in the status as the toolbar title, the amounts with the shared price format and admin
 * currency code, the id, the creation date and time, and the payment mode with a matching icon.
 * The screen takes no input, so setupListeners and onClick do nothing. onCreate sets the layout
 * before initToolbar and bindViews and fills the views last, since filling needs the bound views.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.model.WalletRequest;
import com.veldedor.parser.ReportFormatter;
import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.Date;

public class WalletTransactionDetailActivity extends BaseActivity {

    private CustomFontTextViewTitle totalAmountText, requestAmountText, approvalText, paymentModeText;
    private CustomFontTextView idText, dateText, timeText;
    private WalletRequest transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_trans_detail);
        initToolbar();
        bindViews();
        setupListeners();
        loadTransactionDetail();
    }

    @Override
    protected boolean validateInput() {
        // There is nothing to validate on this read-only screen.
        return false;
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    protected void bindViews() {
        totalAmountText = findViewById(R.id.tvTotalWalletAmount);
        requestAmountText = findViewById(R.id.tvWalletRequestAmount);
        approvalText = findViewById(R.id.tvApproveByAdmin);
        idText = findViewById(R.id.tvWithdrawalID);
        dateText = findViewById(R.id.tvTransactionDate);
        timeText = findViewById(R.id.tvTransactionTime);
        paymentModeText = findViewById(R.id.tvMode);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide animation used when BaseActivity's helpers open a screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    private void loadTransactionDetail() {
        // Without extras nothing is filled, and the views keep their layout defaults.
        if (getIntent().getExtras() != null) {
            transaction = getIntent().getExtras().getParcelable("BUNDLE");

            setTitleText(getStatusText(transaction.getWalletStatus()));
            approvalText.setText(apiClient.priceFormat.format(transaction.getApprovedRequestedWalletAmount()) + " " + transaction.getAdminCurrencyCode());
            // Status 4 shows the wallet total after the transaction; every other status shows the
            // stored total. For example, status 2 uses getTotalWalletAmount.
            double amount = 4 == transaction.getWalletStatus() ? transaction.getAfterTotalWalletAmount() : transaction.getTotalWalletAmount();
            totalAmountText.setText(apiClient.priceFormat.format(amount) + " " + transaction.getAdminCurrencyCode());

            // At status 3 or 4 the request line shows the approved amount, and before that the
            // requested one. For example, with 100 requested and 80 approved, status 3 shows 80
            // and status 1 shows 100.
            amount = (transaction.getWalletStatus() == 4 || transaction.getWalletStatus() == 3)
                    ? transaction.getApprovedRequestedWalletAmount() : transaction.getRequestedWalletAmount();

            requestAmountText.setText(apiClient.priceFormat.format(amount) + " " + transaction.getAdminCurrencyCode());
            idText.setText(getResources().getString(R.string.text_id) + " " + transaction.getUniqueId());
            ReportFormatter utils = ReportFormatter.getInstance();
            // createdAt is parsed with the ISO format and shown as a short date and an AM/PM time;
            // a parse failure is only logged and both fields stay as laid out.
            try {
                Date date = utils.isoDateFormat.parse(transaction.getCreatedAt());
                dateText.setText(utils.shortDateFormat.format(date));
                timeText.setText(utils.timeAmPmFormat.format(date));
            } catch (ParseException e) {
                Logger.logError(WalletDetailActivity.class.getName(), e);
            }
            if (transaction.isPaymentModeCash()) {
                paymentModeText.setText(getResources().getString(R.string.text_cash_payment));
                paymentModeText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        AppCompatResources.getDrawable(this, R.drawable.ic_cash_2), null, null, null);
            } else {
                paymentModeText.setText(getResources().getString(R.string.text_bank_payment));
                paymentModeText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        AppCompatResources.getDrawable(this, R.drawable.ic_bank_building_24dp), null, null, null);
            }
        }
    }

    /**
     * Maps status codes 1 to 5 to localized labels; any other code gives the literal title "NA".
     */
    private String getStatusText(int status) {
        switch (status) {
            case 1:
                return getResources().getString(R.string.text_wallet_status_created);
            case 2:
                return getResources().getString(R.string.text_wallet_status_accepted);
            case 3:
                return getResources().getString(R.string.text_wallet_status_transferred);
            case 4:
                return getResources().getString(R.string.text_wallet_status_completed);
            case 5:
                return getResources().getString(R.string.text_wallet_status_cancelled);
            default:
                return "NA";
        }
    }

}
