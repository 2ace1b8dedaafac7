/*
 * Represents one order's detail reply: address lists, prices and income as strings, currency,
 * timing, identifiers, and store name and image. Gson sets every field from its JSON key, and each
 * getter returns its field directly.
 */
package com.veldedor.response;

import com.veldedor.model.Address2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderDetailResponse {
    @Expose
    @SerializedName(value = "pickup_addresses")
    private List<Address2> pickupAddresses;

    /**
     * Raw string as sent; it is not parsed into a date here.
     */
    @SerializedName(value = "created_at")
    private String createdAt;

    @Expose
    @SerializedName(value = "destination_addresses")
    private List<Address2> destinationAddresses;

    /**
     * Price and income arrive as strings and are returned unparsed, so formatting and arithmetic
     * belong to callers.
     */
    @Expose
    @SerializedName(value = "total_order_price")
    private String totalOrderPrice;

    @Expose
    @SerializedName(value = "total_provider_income")
    private String totalProviderIncome;

    /**
     * Gson calls the implicit no-argument constructor, so "$" survives when the currency key is
     * absent; an explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName(value = "currency")
    private String currency = "$";


    @Expose
    @SerializedName(value = "estimated_time_for_ready_order")
    private String estimatedTimeForReadyOrder;

    /**
     * Numeric, unlike request_id, which stays a string; a missing order_unique_id reads as 0.
     */
    @Expose
    @SerializedName(value = "order_unique_id")
    private int orderUniqueId;

    @Expose
    @SerializedName(value = "order_count")
    private int orderCount;


    @SerializedName(value = "request_id")
    private String requestId;

    @SerializedName(value = "store_image")
    private String storeImage;

    @SerializedName(value = "store_name")
    private String storeName;

    public int getOrderUniqueId() {
        return orderUniqueId;
    }

    public String getEstimatedTimeForReadyOrder() {
        return estimatedTimeForReadyOrder;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTotalProviderIncome() {
        return totalProviderIncome;
    }

    public String getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public List<Address2> getPickupAddresses() {
        return pickupAddresses;
    }

    public List<Address2> getDestinationAddresses() {
        return destinationAddresses;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getStoreImage() {
        return storeImage;
    }

    public int getOrderCount() {
        return orderCount;
    }
}
