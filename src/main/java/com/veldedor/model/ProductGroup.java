/*
 * Groups cart lines under one product name as parsed from JSON; getItems returns the stored
 * CartItem list itself, or null when the items key is absent.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductGroup {
    @SerializedName("product_name")
    @Expose
    private String productName;
    @SerializedName("items")
    @Expose
    private List<CartItem> items;

    public String getProductName() {
        return productName;
    }

    public List<CartItem> getItems() {
        return items;
    }
}
