package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One specification group of a cart item: its name, its price and the options chosen in it.
 */
public class ServiceOption {
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * A missing "price" key leaves 0; a missing "list" key leaves list null.
     */
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("list")
    @Expose
    private List<SpecificationOption> list;

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public List<SpecificationOption> getList() {
        return list;
    }
}
