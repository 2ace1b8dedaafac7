/*
 * Parses a reply whose degdeg_orders array is kept as untyped JSON objects next to a success flag.
 * Callers pull order fields out of each JsonObject themselves.
 */
package com.veldedor.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each list element is a JsonObject taken as-is from "degdeg_orders".
 */
public class OrderListResponse {

    @Expose
    @SerializedName(value = "degdeg_orders")
    private ArrayList<JsonObject> degdegOrders;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    public ArrayList<JsonObject> getDegdegOrders() {
        return degdegOrders;
    }
}
