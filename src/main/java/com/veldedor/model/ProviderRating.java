/*
 * Gson-filled record of an order's unique id and whether the provider has already rated the user
 * and the store; OrderReceipt reads it from order_detail.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

public class ProviderRating {
    @SerializedName("is_provider_rated_to_user")
    private boolean ratedToUser;

    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("is_provider_rated_to_store")
    private boolean ratedToStore;

    public boolean isRatedToUser() {
        return ratedToUser;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public boolean isRatedToStore() {
        return ratedToStore;
    }
}
