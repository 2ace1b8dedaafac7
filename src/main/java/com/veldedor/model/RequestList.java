package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a response carrying an id and a list of orders under the "requests" key.
 */
public class RequestList {

    @Expose
    @SerializedName("_id")
    private String id;

    /**
     * Stays null when the response has no "requests" key, so callers must check before iterating.
     */
    @Expose
    @SerializedName("requests")
    private List<Order> requests = null;

    /**
     * Getter for property 'id'.
     *
     * @return Value for property 'id'.
     */
    public String getId() {
        return id;
    }

    /**
     * Getter for property 'requests'.
     *
     * @return Value for property 'requests'.
     */
    public List<Order> getRequests() {
        return requests;
    }
}
