/*
 * One payment option parsed from JSON: its payment key id, name and record id taken from _id, each
 * read through a getter.
 */
package com.veldedor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethod {
    @SerializedName("payment_key_id")
    @Expose
    private String paymentKeyId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("_id")
    @Expose
    private String methodId;
    /**
     * Not bound to a key by annotation; it stays false unless a JSON key named enabled sets it.
     */
    private boolean enabled = false;

    public String getPaymentKeyId() {
        return paymentKeyId;
    }

    public String getName() {
        return name;
    }

    public String getMethodId() {
        return methodId;
    }
}
