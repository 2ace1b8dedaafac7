/*
 * Holds the payment reply for an order: the OrderBill under order_payment plus success, a numeric
 * message and error code, the currency and the payment gateway name, each returned untouched by
 * its getter.
 */
package com.veldedor.response;

import com.veldedor.model.OrderBill;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderPaymentResponse {


    @Expose
    @SerializedName(value = "success")
    private boolean success;

    /**
     * Null when order_payment is absent; the getter returns it without a check.
     */
    @Expose
    @SerializedName(value = "order_payment")
    private OrderBill orderPayment;

    /**
     * An int code, not text; a non-numeric value fails parsing and a missing one reads 0.
     */
    @Expose
    @SerializedName(value = "message")
    private int message;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @Expose
    @SerializedName(value = "currency")
    private String currency;

    @Expose
    @SerializedName(value = "payment_gateway_name")
    private String paymentGatewayName;

    public OrderBill getOrderPayment() {
        return orderPayment;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getCurrency() {
        return currency;
    }

    public int getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }
}
