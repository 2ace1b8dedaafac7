/*
 * Reads a wallet balance reply into a double amount, its currency code, a success flag and an
 * error code, exposed by getters.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletBalanceResponse {

    /**
     * 0.0 both for a zero balance and for a reply without wallet.
     */
    @Expose
    @SerializedName(value = "wallet")
    private double wallet;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "wallet_currency_code")
    private String walletCurrencyCode;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public double getWallet() {
        return wallet;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
