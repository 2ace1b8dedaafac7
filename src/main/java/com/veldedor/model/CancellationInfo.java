/*
 * Carries who cancelled an order, the reason given and when, as Gson reads them from user_details,
 * cancel_reason and cancelled_at. There are only setters, so values go in through Gson or callers
 * and are not read back through this class.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class to get users information who cancelled the Order
 */

public class CancellationInfo {

    @SerializedName("user_details")
    private UserDetails userDetails;

    @SerializedName("cancel_reason")
    private String cancelReason;

    @SerializedName("cancelled_at")
    private String cancelledAt;


    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelledAt(String cancelledAt) {
        this.cancelledAt = cancelledAt;
    }
}
