/*
 * Holds one earnings row that Gson fills: the store as a NamedImage, currency, provider profit,
 * order total, completion time text, a unique id and a delivery status number. Only completedAt
 * has a setter, so it is the one value a caller can replace after parsing.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

public class OrderEarning {

    @SerializedName("store_detail")
    private NamedImage storeDetail;

    @SerializedName("currency")
    private String currency;

    /**
     * providerProfit and total are separate JSON values; nothing here derives one from the other.
     */
    @SerializedName("provider_profit")
    private double providerProfit;

    @SerializedName("completed_at")
    private String completedAt;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("_id")
    private String id;

    @SerializedName("total")
    private double total;

    @SerializedName("delivery_status")
    private int deliveryStatus;

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public NamedImage getStoreDetail() {
        return storeDetail;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public double getProviderProfit() {
        return providerProfit;
    }

    public double getTotal() {
        return total;
    }
}
