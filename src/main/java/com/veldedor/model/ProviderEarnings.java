/*
 * Holds a provider's earnings summary parsed by Gson: earning and profit totals, service, delivery
 * and surge prices, admin shares, cash on hand, wallet additions and deductions, and transferred
 * amounts. Gson writes only keys present in the JSON, so any missing key leaves its total at 0. No
 * field carries @Expose, so a Gson set to excludeFieldsWithoutExposeAnnotation would skip them all
 * and every getter would return 0. Getters return the stored values without further arithmetic.
 */
package com.veldedor.model;

import com.google.gson.annotations.SerializedName;

public class ProviderEarnings {
    /**
     * The explicit 0 matches the double default; Gson builds the object through the implicit
     * no-argument constructor, so these initializers run before parsing.
     */
    @SerializedName("total_earning")
    private double totalEarning = 0;
    @SerializedName("provider_have_cash_payment")
    private double providerHaveCashPayment = 0;
    @SerializedName("wallet")
    private double wallet = 0;
    @SerializedName("total_provider_profit")
    private double totalProviderProfit = 0;
    @SerializedName("total_service_price")
    private double totalServicePrice = 0;
    @SerializedName("provider_paid_order_payment")
    private double providerPaidOrderPayment = 0;
    @SerializedName("total_admin_profit_on_delivery")
    private double totalAdminProfitOnDelivery = 0;
    @SerializedName("pay_to_provider")
    private double payToProvider = 0;
    @SerializedName("total_admin_tax_price")
    private double totalAdminTaxPrice = 0;
    @SerializedName("total_surge_price")
    private double totalSurgePrice = 0;
    @SerializedName("total_delivery_price")
    private double totalDeliveryPrice = 0;
    @SerializedName("total_deduct_wallet_income")
    private double totalDeductWalletIncome = 0;
    @SerializedName("total_added_wallet_income")
    private double totalAddedWalletIncome = 0;
    /**
     * Parsed from its own key, separate from provider_have_cash_payment above; nothing here
     * relates the two values.
     */
    @SerializedName("total_provider_have_cash_payment_on_hand")
    private double totalProviderHaveCashPaymentOnHand = 0;
    @SerializedName("total_transferred_amount")
    private double totalTransferredAmount = 0;
    @SerializedName("total_wallet_income_set")
    private double totalWalletIncomeSet = 0;

    /**
     * Returns the total_earning value, or 0 if the response did not include it.
     */
    public double getTotalEarning() {
        return totalEarning;
    }

    public double getProviderHaveCashPayment() {
        return providerHaveCashPayment;
    }

    public double getTotalProviderProfit() {
        return totalProviderProfit;
    }

    public double getTotalServicePrice() {
        return totalServicePrice;
    }

    public double getProviderPaidOrderPayment() {
        return providerPaidOrderPayment;
    }

    public double getTotalAdminProfitOnDelivery() {
        return totalAdminProfitOnDelivery;
    }

    public double getPayToProvider() {
        return payToProvider;
    }

    public double getTotalAdminTaxPrice() {
        return totalAdminTaxPrice;
    }

    public double getTotalDeliveryPrice() {
        return totalDeliveryPrice;
    }

    public double getTotalDeductWalletIncome() {
        return totalDeductWalletIncome;
    }

    public double getTotalAddedWalletIncome() {
        return totalAddedWalletIncome;
    }

    public double getTotalProviderHaveCashPaymentOnHand() {
        return totalProviderHaveCashPaymentOnHand;
    }

    public double getTotalTransferredAmount() {
        return totalTransferredAmount;
    }

    public double getTotalWalletIncomeSet() {
        return totalWalletIncomeSet;
    }
}
