/*
 * Holds the detail reply for one request: the OrderReceipt under request, the user's UserDetails,
 * the store's NamedImage, the currency, the gateway name, success and error code. Each getter
 * returns its parsed field as is.
 */
package com.veldedor.response;

import com.veldedor.model.NamedImage;
import com.veldedor.model.OrderReceipt;
import com.veldedor.model.UserDetails;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestDetailResponse {

    @SerializedName(value = "currency")
    private String currency;

    /**
     * The nested objects here (request, user_detail and store_detail) stay null when their keys
     * are absent.
     */
    @SerializedName(value = "request")
    private OrderReceipt request;

    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "payment_gateway_name")
    private String paymentGatewayName;


    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @SerializedName(value = "user_detail")
    private UserDetails userDetail;

    @SerializedName(value = "store_detail")
    private NamedImage storeDetail;

    public String getCurrency() {
        return currency;
    }

    public boolean getSuccess() {
        return success;
    }

    public OrderReceipt getRequest() {
        return request;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

    public UserDetails getUserDetail() {
        return userDetail;
    }

    public NamedImage getStoreDetail() {
        return storeDetail;
    }
}
