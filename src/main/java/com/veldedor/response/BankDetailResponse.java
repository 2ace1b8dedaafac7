/*
 * Mirrors a JSON reply holding a bank_detail list, a success flag and an error_code. Gson sets the
 * private fields by their @SerializedName keys, and the getters only return them.
 */
package com.veldedor.response;

import com.veldedor.model.BankDetail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BankDetailResponse {

    /**
     * Stays null when the reply has no bank_detail key, so check it before iterating.
     */
    @SerializedName(value = "bank_detail")
    private List<BankDetail> bankDetail;

    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public boolean getSuccess() {
        return success;
    }

    public List<BankDetail> getBankDetail() {
        return bankDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
