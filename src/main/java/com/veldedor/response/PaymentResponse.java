/*
 * Holds the payment result of an order: success, the OrderBill under order_payment, the gateway
 * name, the currency and the error code, each set by Gson and returned as is.
 */
package com.veldedor.response;

import com.veldedor.model.OrderBill;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResponse {

    @SerializedName(value = "success")
    @Expose
    private boolean success;

    @Expose
    @SerializedName(value = "order_payment")
    private OrderBill orderPayment;

    @SerializedName(value = "payment_gateway_name")
    private String paymentGatewayName;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @Expose
    @SerializedName(value = "currency")
    private String currency;

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

    public OrderBill getOrderPayment() {
        return orderPayment;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCurrency() {
        return currency;
    }
}
