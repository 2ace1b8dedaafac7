/*
 * Maps a request history reply to a success flag, a list of OrderEarning entries under
 * request_list, and an error code.
 */
package com.veldedor.response;

import com.veldedor.model.OrderEarning;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestHistoryResponse {

    @SerializedName(value = "success")
    private boolean success;

    /**
     * Null rather than empty when request_list is absent.
     */
    @SerializedName(value = "request_list")
    private List<OrderEarning> requestList;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public boolean getSuccess() {
        return success;
    }

    public List<OrderEarning> getRequestList() {
        return requestList;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
