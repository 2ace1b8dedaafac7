/*
 * Holds a saved payment card as Gson reads it: its id, last four digits and whether it is the
 * default. setDefaultCard is the only setter, so the default flag is the only value a caller can
 * change after parsing.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentCard {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("last_four")
    private String lastFour;

    @Expose
    @SerializedName("is_default")
    private boolean defaultCard;

    public String getLastFour() {
        return lastFour;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    public String getId() {
        return id;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }
}
