/*
 * Shows the courier's wallet balance and lets them top it up through a payment gateway chosen from
 * tabs. onCreate binds the views, attaches listeners and then requests the gateway list; the
 * response fills the gateways field, builds one tab per supported gateway and shows the balance.
 * Picking a tab sets selectedGateway by matching the tab title to a gateway name, and submitAmount
 * reads that field to decide how to pay. addWalletAmount is public so another component can send
 * the top-up request, and on success the balance is refreshed in both the session and the screen.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.veldedor.adapter.TabPagerAdapter;
import com.veldedor.fragment.CreditCardFragment;
import com.veldedor.fragment.PayPalFragment;
import com.veldedor.component.CustomFontEditTextView;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.model.PaymentMethod;
import com.veldedor.response.WalletBalanceResponse;
import com.veldedor.response.PaymentGatewayWalletResponse;
import com.veldedor.logging.DialogUtils;
import com.veldedor.logging.Logger;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.faras.deliveryman.R;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

    public static final String TAG = PaymentActivity.class.getName();
    private CustomFontTextView addWalletButton;
    private CustomFontTextView walletAmountText;
    public CustomFontEditTextView amountInput;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView withdrawalIcon;
    private TabPagerAdapter pagerAdapter;
    /**
     * Null until the first successful gateway response, and replaced by a new list on each one;
     * setupTabs and selectGatewayByName both iterate it.
     */
    public List<PaymentMethod> gateways;
    /**
     * Only the tab listener assigns this, so while no tab has been selected submitAmount returns
     * at once and the button does nothing.
     */
    public PaymentMethod selectedGateway;

    /**
     * Adds a tab only for gateways whose id equals one of the two fixed ids, so a gateway with any
     * other id gets no tab; each tab title is the gateway name, which selectGatewayByName later
     * matches back.
     */
    private void setupTabs(ViewPager pager) {
        // With an empty list the pager gets no adapter and pagerAdapter stays null.
        if (!gateways.isEmpty()) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            for (PaymentMethod gateway : gateways) {
                if (TextUtils.equals(gateway.getMethodId(), "586f7db95847c8704f537bd5"))
                    pagerAdapter.addFragment(new CreditCardFragment(), gateway.getName());

                if (TextUtils.equals(gateway.getMethodId(), "586f7db95847c8704f537bd6"))
                    pagerAdapter.addFragment(new PayPalFragment(), gateway.getName());
            }
            // The adapter must be set before setupWithViewPager so the tab layout can take its
            // titles from the adapter's pages.
            pager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(pager);
        }
    }

    /**
     * Linear search by name; if two gateways share a name the first wins, and if none matches the
     * previous selection is kept.
     */
    private void selectGatewayByName(String tabName) {
        for (PaymentMethod gateway : gateways) {
            if (TextUtils.equals(gateway.getName(), tabName)) {
                selectedGateway = gateway;
                return;
            }
        }
    }

    /**
     * Switches the same button between two roles: showing the balance with an add label, or
     * showing the amount field with a submit label.
     */
    private void toggleAddWalletMode(boolean isAddMode) {
        if (isAddMode) {
            walletAmountText.setVisibility(View.GONE);
            amountInput.setVisibility(View.VISIBLE);
            amountInput.requestFocus();
            addWalletButton.setText(getResources().getString(R.string.text_submit));
        } else {
            // Clearing on close means the next top-up starts from an empty field rather than the
            // last typed amount.
            amountInput.getText().clear();
            amountInput.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            addWalletButton.setText(getResources().getString(R.string.text_add));
        }

    }

    private void openWithdrawal() {
        startActivity(new Intent(this, WithdrawalActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openWalletHistory() {
        startActivity(new Intent(this, WalletTransactionActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void loadPaymentGateways() {
        // The progress dialog stays up until the callback dismisses it, either here on a valid
        // response or inside checkResponse otherwise.
        DialogUtils.showProgress(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", session.getServerToken());
            jsonObject.put("user_id", session.getProviderId());
            jsonObject.put("type", 8);
            jsonObject.put("city_id", session.getCityId());
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }

        ApiClient.getRetrofit().create(ApiInterface.class).getPaymentGateway(ApiClient.createJsonBody(jsonObject))
                .enqueue(new Callback<PaymentGatewayWalletResponse>() {
                    @Override
                    public void onResponse(Call<PaymentGatewayWalletResponse> call, Response<PaymentGatewayWalletResponse> response) {

                        // checkResponse hides the progress dialog itself when the response is not
                        // valid.
                        if (!apiClient.checkResponse(response))
                            return;

                        DialogUtils.dismissProgress();
                        Logger.log("PAYMENT_GATEWAY", ApiClient.toGsonString(response.body()));

                        if (response.body().getSuccess()) {
                            // A fresh list is built on each success, and a null gateway list from
                            // the server becomes an empty list, so setupTabs then adds no tabs.
                            gateways = new ArrayList<>();
                            if(response.body().getPaymentGateway() != null) gateways.addAll(response.body().getPaymentGateway());
                            // Must follow the assignment above, because setupTabs reads the
                            // gateways field rather than taking the list as an argument.
                            setupTabs(viewPager);
                            updateWalletBalance(response.body().getWallet(), response.body().getWalletCurrencyCode());
                        } else {
                            DialogUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentGatewayWalletResponse> call, Throwable t) {
                        Logger.logError(TAG, t);
                        DialogUtils.showNetworkFailure(PaymentActivity.this);
                    }
                });
    }

    private void updateWalletBalance(double wallet, String walletCurrencyCode) {

        // The session keeps the balance as a float, so it may lose precision compared with the
        // double shown on screen below.
        session.setWalletAmount((float) wallet);
        session.setWalletCurrencyCode(walletCurrencyCode);
        // Shows the formatted amount and then the currency code; for example 12.5 and "USD" would
        // give "12.50 USD" if priceFormat uses two decimals.
        walletAmountText.setText(String.format("%s %s", apiClient.priceFormat.format(wallet), walletCurrencyCode));
    }

    /**
     * The button works in two steps: the first press opens the amount field and returns, and only
     * a later press validates and pays.
     */
    private void submitAmount() {
        if (selectedGateway == null) return;

        if (amountInput.getVisibility() == View.GONE) {
            toggleAddWalletMode(true);
            return;
        }

        // The amount is checked before any gateway is contacted; for example an empty field or
        // "-5" only shows a toast and nothing is sent.
        if (!DialogUtils.isPositiveNumber(amountInput.getText().toString())) {
            DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_amount), this);
            return;
        }

        // Chooses the payment path by the selected gateway's id, the same ids setupTabs used to
        // pick fragment types.
        switch (selectedGateway.getMethodId()) {
            case "586f7db95847c8704f537bd5":
                // Casts whatever page sits at the selected tab position to the card fragment,
                // which relies on that tab being the one whose title set selectedGateway.
                CreditCardFragment fragment = (CreditCardFragment) pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
                fragment.payWithSelectedCard();
                break;
            case "586f7db95847c8704f537bd6":
                break;
            case "586f7db95847c8704f537bd":
                break;
            // A gateway with id "0" only gets a toast asking the user to choose another gateway.
            case "0": //other payment gateway.
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_other_payment_gateway), this);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the top-up for the amount in the input field using the given card and payment ids.
     */
    public void addWalletAmount(String cardId, String paymentMethodId) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("server_token", session.getServerToken());
            jObject.put("user_id", session.getProviderId());
            jObject.put("type", 8);
            jObject.put("card_id", cardId);
            jObject.put("payment_id", paymentMethodId);
            // Parsing happens before the progress dialog is shown, so a NumberFormatException (for
            // example "1,5") leaves no dialog open and only marks the field with an error.
            jObject.put("wallet", Double.valueOf(amountInput.getText().toString()));
            DialogUtils.showProgress(this, false);

            ApiClient.getRetrofit().create(ApiInterface.class).getAddWalletAmount(ApiClient.createJsonBody(jObject)).enqueue(new Callback<WalletBalanceResponse>() {
                @Override
                public void onResponse(Call<WalletBalanceResponse> call, Response<WalletBalanceResponse> response) {
                    if (!apiClient.checkResponse(response))
                        return;

                    DialogUtils.dismissProgress();

                    if (response.body().getSuccess()) {
                        // Leaving entry mode first clears the field, then the new balance from the
                        // server replaces the shown amount.
                        toggleAddWalletMode(false);
                        updateWalletBalance(response.body().getWallet(), response.body().getWalletCurrencyCode());

                    } else {
                        DialogUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<WalletBalanceResponse> call, Throwable t) {
                    Logger.logError(TAG, t);
                    DialogUtils.showNetworkFailure(PaymentActivity.this);
                }
            });
        } catch (NumberFormatException ex) {
            amountInput.setError(getResources().getString(R.string.msg_enter_valid_amount));
        } catch (JSONException e) {
            Logger.logError(TAG, e);
        }
    }

    @Override
    protected void bindViews() {
        withdrawalIcon = findViewById(R.id.ivWithdrawal);
        walletAmountText = findViewById(R.id.tvWalletAmount);
        DialogUtils.setRoundRectBackground(this, findViewById(R.id.tvWallet));
        DialogUtils.setRoundRectBackground(this, findViewById(R.id.tvStoreMethod));

        tabLayout = findViewById(R.id.paymentTabsLayout);
        viewPager = findViewById(R.id.paymentViewpager);
        addWalletButton = findViewById(R.id.tvAddWalletAmount);
        amountInput = findViewById(R.id.etWalletAmount);
    }

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void setupListeners() {

        withdrawalIcon.setOnClickListener(this);
        addWalletButton.setOnClickListener(this);

        // Tab titles are gateway names, so the selected tab's text is mapped back to a
        // PaymentMethod here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectGatewayByName(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // While the amount field has focus, the back key closes entry mode instead of leaving the
        // screen; only ACTION_UP is acted on, and returning true consumes the event.
        amountInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    toggleAddWalletMode(false);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide is applied after super so the closing transition mirrors the slide
        // used when other screens are opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the withdrawal icon and the add/submit button are registered with this listener, so
        // other ids fall through without action.
        switch (view.getId()) {

            case R.id.ivWithdrawal:
                openWithdrawal();
                break;

            case R.id.tvAddWalletAmount:
                submitAmount();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
        setRightIcon(R.drawable.ic_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWalletHistory();
            }
        });
        setTitleText(getResources().getString(R.string.text_payments));

        // Views are bound and listeners attached before the network call, because the response
        // callback writes to the tab layout, pager and balance text.
        bindViews();
        setupListeners();
        loadPaymentGateways();
    }


    @Override
    protected void onToolbarBack() {
        // Routes the toolbar back arrow through onBackPressed so it gets the same closing
        // animation as the system back key.
        onBackPressed();
    }


}
