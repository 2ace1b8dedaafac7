/*
 * Gathers a provider's order summary reply: a list of OrderBill payments, an order total, daily
 * and weekly ProviderStatistics, two WeeklyDates values, the currency, success and error code.
 * Gson fills each from its JSON key; the getters are plain reads with no derived values.
 */
package com.veldedor.response;

import com.veldedor.model.OrderBill;
import com.veldedor.model.ProviderEarnings;
import com.veldedor.model.ProviderStatistics;
import com.veldedor.model.WeeklyDates;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderSummaryResponse {

    @SerializedName(value = "success")
    private boolean success;

    /**
     * Null, not empty, when order_payments is missing.
     */
    @SerializedName(value = "order_payments")
    private List<OrderBill> orderPayments;

    @SerializedName(value = "order_total")
    private ProviderEarnings orderTotal;

    /**
     * Daily and weekly analytics share the ProviderStatistics type and differ only by JSON key.
     */
    @SerializedName(value = "provider_analytic_daily")
    private ProviderStatistics providerAnalyticDaily;

    @SerializedName(value = "provider_analytic_weekly")
    private ProviderStatistics providerAnalyticWeekly;

    @Expose
    @SerializedName(value = "error_code")
    private int errorCode;

    @SerializedName(value = "currency")
    private String currency;

    /**
     * order_day_total and date both map to WeeklyDates, so only the field tells them apart.
     */
    @SerializedName(value = "order_day_total")
    private WeeklyDates orderDayTotal;

    @SerializedName(value = "date")
    private WeeklyDates date;

    public boolean getSuccess() {
        return success;
    }

    public List<OrderBill> getOrderPayments() {
        return orderPayments;
    }

    public ProviderEarnings getOrderTotal() {
        return orderTotal;
    }

    public ProviderStatistics getProviderAnalyticDaily() {
        return providerAnalyticDaily;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCurrency() {
        return currency;
    }

    public WeeklyDates getOrderDayTotal() {
        return orderDayTotal;
    }

    public WeeklyDates getDate() {
        return date;
    }

    public ProviderStatistics getProviderAnalyticWeekly() {
        return providerAnalyticWeekly;
    }
}
