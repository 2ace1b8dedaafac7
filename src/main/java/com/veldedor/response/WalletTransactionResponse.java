/*
 * Maps a wallet request reply to success, a numeric message, a list of WalletRequest details and
 * an error code; message has no getter and shows only in toString.
 */
package com.veldedor.response;

import com.veldedor.model.WalletRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletTransactionResponse {

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "message")
    private int message;

    @SerializedName(value = "wallet_request_detail")
    private List<WalletRequest> walletRequestDetail;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public boolean getSuccess() {
        return success;
    }

    public List<WalletRequest> getWalletRequestDetail() {
        return walletRequestDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // For a reply with success true and no detail list or message, builds
        // WalletTransactionResponse{success = 'true',wallet_request_detail = 'null',message =
        // '0'}.
        return
                "WalletTransactionResponse{" +
                        "success = '" + success + '\'' + "," +
                        "wallet_request_detail = '" + walletRequestDetail + '\'' + ","
                        + "message = '" + message + '\'' + "}";
    }
}
