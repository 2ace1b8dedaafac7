/*
 * A write-only request body: the app fills the fields through setters and Gson serializes them. No
 * getters exist, so nothing here reads the values back. Fields left unset keep Java's defaults:
 * null for the strings and transactionDetails, 0 for type, 0.0 for the amount and false for cash.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A new withdrawal request as sent to the server: who asks, how much, paid how (cash, or to the
 * bank account in transaction_details) and why.
 */
public class Withdrawal {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("server_token")
    @Expose
    private String serverToken;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("requested_wallet_amount")
    @Expose
    private double requestedWalletAmount;

    @SerializedName("is_payment_mode_cash")
    @Expose
    private boolean paymentModeCash;

    /**
     * A nested BankDetail that Gson writes as a JSON object under transaction_details. With Gson's
     * default settings, a null value leaves the key out.
     */
    @SerializedName("transaction_details")
    @Expose
    private BankDetail transactionDetails;

    @SerializedName("description")
    @Expose
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRequestedWalletAmount(double requestedWalletAmount) {
        this.requestedWalletAmount = requestedWalletAmount;
    }

    public void setPaymentModeCash(boolean paymentModeCash) {
        this.paymentModeCash = paymentModeCash;
    }

    public void setTransactionDetails(BankDetail transactionDetails) {
        this.transactionDetails = transactionDetails;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
