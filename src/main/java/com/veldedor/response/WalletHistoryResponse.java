/*
 * Holds a wallet history reply: success, a numeric message, a list of Wallet entries and an error
 * code. Getters cover all but message, which toString prints.
 */
package com.veldedor.response;

import com.veldedor.model.Wallet;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletHistoryResponse {

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "message")
    private int message;

    @SerializedName(value = "wallet_history")
    private List<Wallet> walletHistory;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public boolean getSuccess() {
        return success;
    }

    public List<Wallet> getWalletHistory() {
        return walletHistory;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Lists success, wallet_history and message in that order; the list prints through its own
        // toString, or as null when absent.
        return
                "WalletHistoryResponse{" +
                        "success = '" + success + '\'' + "," +
                        "wallet_history = '" + walletHistory + '\'' + ","
                        + "message = '" + message + '\'' + "}";
    }
}
