/*
 * Shows one wallet history entry that arrives as a Parcelable under the "BUNDLE" extra, with no
 * server call. onCreate binds the views first because loadWalletDetail writes into them.
 * loadWalletDetail fills the state, id, currency codes, signed amount, date and time.
 * getCommentText turns the entry's comment code into a resource string. When the intent has no
 * extras at all, every view keeps its layout text.
 */
package com.veldedor;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.CustomFontTextViewTitle;
import com.veldedor.model.Wallet;
import com.veldedor.parser.ReportFormatter;
import com.veldedor.logging.Logger;
import com.faras.deliveryman.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Read-only view of one wallet history entry handed in through the "BUNDLE" extra.
 */
public class WalletDetailActivity extends BaseActivity {

    /**
     * View references filled by bindViews and written only by loadWalletDetail.
     */
    private CustomFontTextViewTitle amountText, stateText;
    private CustomFontTextView idText, dateText, timeText, fromCurrencyText, toCurrencyText;
    /**
     * The entry read from the intent extras; only loadWalletDetail sets it.
     */
    private Wallet wallet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        initToolbar();
        setTitleText(getResources().getString(R.string.text_wallet_history));
        bindViews();
        setupListeners();
        loadWalletDetail();
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void onToolbarBack() {
        onBackPressed();
    }

    @Override
    protected void bindViews() {
        amountText = findViewById(R.id.tvWalletAmount);
        stateText = findViewById(R.id.tvTransactionState);
        idText = findViewById(R.id.tvWithdrawalID);
        dateText = findViewById(R.id.tvTransactionDate);
        timeText = findViewById(R.id.tvTransactionTime);
        fromCurrencyText = findViewById(R.id.tvFromCurrency);
        toCurrencyText = findViewById(R.id.tvToCurrency);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The extra is read with getParcelable under the key "BUNDLE", so the sender must put a Wallet
     * parcelable under that same key.
     */
    private void loadWalletDetail() {
        if (getIntent().getExtras() != null) {
            wallet = getIntent().getExtras().getParcelable("BUNDLE");

            stateText.setText(getCommentText(wallet.getWalletCommentId()));
            idText.setText(getResources().getString(R.string.text_id) + " " + wallet.getUniqueId());
            fromCurrencyText.setText(wallet.getFromCurrencyCode());
            toCurrencyText.setText(wallet.getToCurrencyCode());
            // Same sign, colour and currency as the history row: added amounts in the target
            // currency, deducted ones in the source currency.
            switch (wallet.getWalletStatus()) {
                // Status 1 is an addition. For example, an added amount of 25 with target code USD
                // shows as "+", then priceFormat's rendering of 25, then " USD", all in the added
                // colour.
                case 1:
                    amountText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_added, null));
                    amountText.setText("+" + apiClient.priceFormat.format(wallet.getAddedWallet()) + " " + wallet.getToCurrencyCode());
                    break;
                // Status 2 is a deduction: the same getAddedWallet value gets a minus sign, the
                // deduct colour and the source currency code. Any other status leaves the amount
                // view's text and colour as the layout sets them.
                case 2:
                    amountText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_app_wallet_deduct, null));
                    amountText.setText("-" + apiClient.priceFormat.format(wallet.getAddedWallet()) + " " + wallet.getFromCurrencyCode());
                    break;
            }
            // The date and time use the shared ReportFormatter instance rather than apiClient. The
            // created timestamp is parsed once and split into a short date and an AM/PM time in
            // two views. On a ParseException it is logged, and both views keep their layout text.
            ReportFormatter utils = ReportFormatter.getInstance();
            try {
                Date date = utils.isoDateFormat.parse(wallet.getCreatedAt());
                dateText.setText(utils.shortDateFormat.format(date));
                timeText.setText(utils.timeAmPmFormat.format(date));
            } catch (ParseException e) {
                Logger.logError(WalletDetailActivity.class.getName(), e);
            }
        }
    }

    /**
     * Codes 1 to 8 give why the wallet changed, as in the history list; any other code shows
     * "NA".
     */
    private String getCommentText(int commentId) {
        switch (commentId) {
            case 1:
                return getResources().getString(R.string.text_wallet_status_added_by_admin);
            case 2:
                return getResources().getString(R.string.text_wallet_status_added_by_card);
            case 3:
                return getResources().getString(R.string.text_wallet_status_added_by_referral);
            case 4:
                return getResources().getString(R.string.text_wallet_status_order_charged);
            case 5:
                return getResources().getString(R.string.text_wallet_status_order_refund);
            case 6:
                return getResources().getString(R.string.text_wallet_status_order_profit);
            case 7:
                return getResources().getString(R.string.text_wallet_status_order_cancellation_charge);
            case 8:
                return getResources().getString(R.string.text_wallet_status_wallet_request_charge);
            default:
                return "NA";
        }
    }

}
