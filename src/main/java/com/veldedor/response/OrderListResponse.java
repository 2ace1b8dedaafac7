package com.veldedor.response;

import com.google.a.o;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Each list element is a com.google.a.o taken as-is from "degdeg_orders".
 */
public class OrderListResponse {

    @Expose
    @SerializedName(value = "degdeg_orders")
    private ArrayList<o> degdegOrders;

    @Expose
    @SerializedName(value = "success")
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

    /**
     * Null when the key is absent.
     */
    public ArrayList<o> getDegdegOrders() {
        return degdegOrders;
    }
}
