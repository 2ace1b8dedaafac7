/*
 * Bundles what a finished order's receipt shows, all read by Gson. That means the rating flags and
 * unique id as ProviderRating, the bill as OrderBill, the Cart with its item groups, the pickup
 * and destination addresses, the total price, the completion time and the ids. It has getters
 * only, so every value comes from the JSON.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderReceipt {

    /**
     * order_detail maps onto ProviderRating, so only the two rated flags and unique_id are kept
     * from that object.
     */
    @SerializedName("order_detail")
    @Expose
    private ProviderRating orderDetail;

    @SerializedName("completed_at")
    private String completedAt;

    @SerializedName("order_payment_detail")
    private OrderBill paymentDetail;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("total_order_price")
    private double totalOrderPrice;

    @SerializedName("_id")
    private String id;

    @SerializedName("cart_detail")
    @Expose
    private Cart cartDetail;

    @SerializedName("pickup_addresses")
    @Expose
    private List<Address2> pickupAddresses;

    @SerializedName("destination_addresses")
    @Expose
    private List<Address2> destinationAddresses;

    public ProviderRating getOrderDetail() {
        return orderDetail;
    }

    public Cart getCartDetail() {
        return cartDetail;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getId() {
        return id;
    }

    public double getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public OrderBill getPaymentDetail() {
        return paymentDetail;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public List<Address2> getPickupAddresses() {
        return pickupAddresses;
    }

    public List<Address2> getDestinationAddresses() {
        return destinationAddresses;
    }
}
