package com.veldedor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the deg-deg orders call: whose orders, and which ones ("uncomplete" for the running
 * ones, "complete" for the history).
 */
public class DegDegOrdersRequest {

    @Expose
    @SerializedName(value = "provider_id")
    private String providerId;

    @Expose
    @SerializedName(value = "server_token")
    private String serverToken;

    @Expose
    @SerializedName(value = "status")
    private String status;

    /**
     * All three values are sent as given; a null one is left out of the JSON by Gson's default.
     */
    public DegDegOrdersRequest(String providerId, String serverToken, String status) {
        this.providerId = providerId;
        this.serverToken = serverToken;
        this.status = status;
    }
}
