/*
 * Captures a provider status reply: online and active-for-job flags, a request count, success, a
 * numeric message and error code, and a stripe_error text, each returned by a getter.
 */
package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProviderStatusResponse {

    @Expose
    @SerializedName(value = "request_count")
    private int requestCount;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    @Expose
    @SerializedName(value = "is_online")
    private boolean online;

    @Expose
    @SerializedName(value = "message")
    private int message;

    /**
     * Starts as an empty string, so getStripeError is non-null when the key is absent; an explicit
     * JSON null still overwrites it with null.
     */
    @Expose
    @SerializedName(value = "stripe_error")
    private String stripeError="";

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @Expose
    @SerializedName(value = "is_active_for_job")
    private boolean activeForJob;

    public String getStripeError() {
        return stripeError;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean getOnline() {
        return online;
    }

    public boolean getActiveForJob() {
        return activeForJob;
    }
}
