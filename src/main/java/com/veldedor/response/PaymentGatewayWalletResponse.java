/*
 * Combines the list of PaymentMethod gateways with the wallet balance and its currency code, plus
 * success and error code, as parsed from one JSON reply.
 */
package com.veldedor.response;

import com.veldedor.model.PaymentMethod;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentGatewayWalletResponse {

    @Expose
    @SerializedName(value = "payment_gateway")
    private List<PaymentMethod> paymentGateway;

    /**
     * A double that defaults to 0.0, so a missing wallet key and a zero balance look the same.
     */
    @Expose
    @SerializedName(value = "wallet")
    private double wallet;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    /**
     * Read independently of wallet; when the key is absent no currency is assumed and the field
     * stays null.
     */
    @Expose
    @SerializedName(value = "wallet_currency_code")
    private String walletCurrencyCode;

    public List<PaymentMethod> getPaymentGateway() {
        return paymentGateway;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public double getWallet() {
        return wallet;
    }
}
