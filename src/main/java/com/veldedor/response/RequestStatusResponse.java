/*
 * Holds a request status reply: the user's UserDetails, the Order under request, an integer
 * delivery_status, success and error code, all returned by getters without change.
 */
package com.veldedor.response;

import com.veldedor.model.Order;
import com.veldedor.model.UserDetails;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestStatusResponse {

    @Expose
    @SerializedName(value = "user_detail")
    private UserDetails userDetail;

    @Expose
    @SerializedName(value = "request")
    private Order request;

    /**
     * Read as an int; a missing delivery_status gives 0, which callers cannot tell apart from a 0
     * the server sent.
     */
    @Expose
    @SerializedName(value = "delivery_status")
    private int deliveryStatus;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    public UserDetails getUserDetail() {
        return userDetail;
    }

    public Order getRequest() {
        return request;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
