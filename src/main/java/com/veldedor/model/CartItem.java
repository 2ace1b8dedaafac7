/*
 * Represents one cart line read from JSON by Gson, with each field bound to its snake_case key
 * through @SerializedName. Nothing here computes prices: quantity, unit price, specification total
 * and item total are kept exactly as received, so changing one elsewhere does not update the
 * others.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartItem {
    @SerializedName("quantity")
    @Expose
    private int quantity;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("price")
    @Expose
    private double price;
    @SerializedName("total_specification_price")
    @Expose
    private double totalSpecificationPrice;
    @SerializedName("total_item_price")
    @Expose
    private double totalItemPrice;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("specification")
    @Expose
    private List<ServiceOption> specifications;

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public double getTotalItemPrice() {
        return totalItemPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this item; it is null when
     * the JSON had no specification key.
     */
    public List<ServiceOption> getSpecifications() {
        return specifications;
    }
}
